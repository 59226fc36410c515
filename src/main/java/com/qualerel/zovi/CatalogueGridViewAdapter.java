/*
 * Binds catalogue product JSON objects to grid cells, showing each product's name, sell price,
 * MRP, new tag, fit label, available sizes and image. A new cell is inflated and its child views
 * are cached in a ViewHolder stored as the row's tag; a recycled cell reuses that holder. getView
 * then reads fields from the item, using a key taken from Common.home_json to reach the image
 * count, and loads the picture through the shared ImageLoader. A JSONException at any key ends
 * binding early, so the views set after that point keep whatever they showed before.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every element of data must be a JSONObject, because getView casts each item to one.
 */
public class CatalogueGridViewAdapter extends ArrayAdapter {
    private Context context;
    private ArrayList data = new ArrayList();
    private ArrayList<String> size_arrylist = new ArrayList<>();
    private int layoutResourceId;

    public CatalogueGridViewAdapter(Context context, int layoutResourceId, ArrayList data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        ZLog.i("Arrylist", data.toString());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // Inflation and the findViewById lookups happen only when no view is recycled. Later binds
        // read the cached views from the tag.
        if (row == null) {
            // The cast requires the adapter's context to be an Activity; any other Context throws
            // ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.imageTitle = (TextView) row.findViewById(R.id.product_name);
            holder.price = (TextView) row.findViewById(R.id.price);
            holder.image = (ImageView) row.findViewById(R.id.catalogue_image);
            holder.new_tag = (TextView) row.findViewById(R.id.new_tag);
            holder.ll_mrp_container = (LinearLayout) row.findViewById(R.id.ll_mrp_container);
            holder.mrp = (StrikethroughTextView) row.findViewById(R.id.mrp);
            holder.size_1 = (TextView) row.findViewById(R.id.size_1);
            holder.size_2 = (TextView) row.findViewById(R.id.size_2);
            holder.size_3 = (TextView) row.findViewById(R.id.size_3);
            holder.size_4 = (TextView) row.findViewById(R.id.size_4);
            holder.typeregular = (TextView) row.findViewById(R.id.typeregular);
            holder.typeslim = (TextView) row.findViewById(R.id.typeslim);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        JSONObject item = (JSONObject) data.get(position);
        try {
            String opt = item.getString("option");
            String name = item.getString("name");
            Integer price = item.getInt("sell_price");
            Boolean is_new = item.getBoolean("new");
            Integer mrp = item.getInt("mrp");
            JSONObject product = item.getJSONObject("prf");
            // The colour entry under "prf" is keyed by the value of "abt" in Common.home_json, so
            // this lookup depends on that shared JSON already being loaded.
            JSONObject color = product.getJSONObject(Common.home_json.getString("abt"));
            JSONObject images = color.getJSONObject("i");
            // The "c" count from the image object becomes the second argument of the catalogue
            // image URL.
            String i = String.valueOf(images.getInt("c"));
            holder.imageTitle.setText(name);
            holder.price.setText(String.valueOf(price));

            if (is_new) {
                holder.new_tag.setVisibility(View.VISIBLE);
            } else {
                // recycled rows may still show the tag of a previous item
                holder.new_tag.setVisibility(View.GONE);
            }

            // Integer.equals compares values. If mrp and price are both 999, the MRP container is
            // hidden; if mrp is 1299 and price is 999, it shows 1299.
            if (!mrp.equals(price)) {
                holder.mrp.setText(String.valueOf(mrp));
                holder.ll_mrp_container.setVisibility(View.VISIBLE);
            } else {
                holder.ll_mrp_container.setVisibility(View.GONE);
            }

            // Both fit labels start hidden, also on a recycled row, and the first slimfit or
            // regularfit entry in "icons" shows its label.
            holder.typeslim.setVisibility(View.GONE);
            holder.typeregular.setVisibility(View.GONE);
            // The first matching icon wins. For ["slimfit","regularfit"], only the slim label
            // shows. A missing "icons" key throws before the image and sizes are bound.
            for(int k=0;k<item.getJSONArray("icons").length();k++)
            {
                if(String.valueOf(item.getJSONArray("icons").get(k)).equalsIgnoreCase("slimfit"))
                {
                    holder.typeslim.setVisibility(View.VISIBLE);
                    holder.typeregular.setVisibility(View.GONE);
                    break;
                }
                else if (String.valueOf(item.getJSONArray("icons").get(k)).equalsIgnoreCase("regularfit"))
                {
                    holder.typeslim.setVisibility(View.GONE);
                    holder.typeregular.setVisibility(View.VISIBLE);
                    break;
                }
                else {
                    holder.typeslim.setVisibility(View.GONE);
                    holder.typeregular.setVisibility(View.GONE);
                }
            }

            // The options cache the image in memory and on disk and show the loader drawable while
            // the download runs.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.loader)
                    .build();
            ImageLoader.getInstance().displayImage(get_img_url(opt, i), holder.image, options);

            JSONObject size_info = item.getJSONObject("sizing_info");
            JSONArray allsizelist = size_info.names();

            ArrayList<String> aval_size = new ArrayList<>();
            // Collects the size names whose "avl" is true, in the order names() returns them.
            for (int m = 0; m < allsizelist.length(); m++) {
                JSONObject sizename = size_info.getJSONObject(allsizelist.optString(m));
                Boolean availablephone = sizename.getBoolean("avl");
                if (availablephone == true) {
                    aval_size.add(allsizelist.get(m).toString());
                }
            }
            // Only size_1 gets text. Trace for ["S","M"]: "[S, M]" becomes " S, M ", then
            // "\tS,\tM\t", then "\tS \tM\t".
            holder.size_1.setText(aval_size.toString().replaceAll("\\[|\\]", " ").replaceAll(" ", "\t").replace("\"", " ").replaceAll("[,]", " "));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Delegates URL building to Services, passing the option and the image count unchanged.
     */
    private String get_img_url(String opt, String i) {
        return Services.get_catalogue_img_url(opt, i);
    }

    /**
     * Holds one row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView imageTitle;
        ImageView image;
        TextView price;
        StrikethroughTextView mrp;
        LinearLayout ll_mrp_container;
        TextView new_tag;
        TextView size_1;
        TextView size_2;
        TextView size_3;
        TextView size_4;
        TextView typeregular;
        TextView typeslim;
    }
}
