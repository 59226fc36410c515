/*
 * Builds grid cells for search results, each a JSON object with id, name, sell_price, image and
 * mrp. A cell is inflated once and then reused through a ViewHolder kept in the view's tag. Each
 * bind fills in the name and selling price and shows the struck-through mrp row only when mrp
 * differs from the price. The image is loaded by Universal Image Loader with memory and disk
 * caching and a loader drawable while it loads. The list passed in is the same one SearchActivity
 * appends pages to, so notifying the adapter is enough to show new items.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGridViewAdapter extends ArrayAdapter {
	private Context context;
    private int layoutResourceId;
    /**
     * Replaced by the constructor's list, so it points at the caller's list rather than a copy.
     */
    private ArrayList data = new ArrayList();
    
    static class ViewHolder {
        TextView imageTitle;
        ImageView image;
        TextView price;
        TextView new_tag;
		StrikethroughTextView mrp;
		FrameLayout loading;
		TextView size_1, size_2, size_3, size_4, typeregular, typeslim ;
		LinearLayout size_container;
		LinearLayout ll_mrp_container;
    }
    
	public SearchGridViewAdapter(Context context, int layoutResourceId, ArrayList data) {
		super(context, layoutResourceId, data);
		this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
         
        if (row == null) {
            // The context must be an Activity, since its layout inflater is taken through this
            // cast.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
             
            holder = new ViewHolder();
            holder.imageTitle = (TextView) row.findViewById(R.id.product_name);
            holder.price = (TextView) row.findViewById(R.id.price);
            holder.image = (ImageView)row.findViewById(R.id.catalogue_image);
            holder.new_tag = (TextView) row.findViewById(R.id.new_tag);
            holder.ll_mrp_container = (LinearLayout)row.findViewById(R.id.ll_mrp_container);
            holder.mrp = (StrikethroughTextView) row.findViewById(R.id.mrp);
            holder.size_1 = (TextView) row.findViewById(R.id.size_1);
            holder.size_2 = (TextView) row.findViewById(R.id.size_2);
            holder.size_3 = (TextView) row.findViewById(R.id.size_3);
            holder.size_4 = (TextView) row.findViewById(R.id.size_4);
            holder.typeregular = (TextView) row.findViewById(R.id.typeregular);
            holder.typeslim = (TextView) row.findViewById(R.id.typeslim);
            holder.size_container = (LinearLayout)row.findViewById(R.id.size_container);
            // Hidden when the cell is created; nothing in getView makes it visible again.
            holder.size_container.setVisibility(View.INVISIBLE);
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }
        JSONObject item;
        String opt, name, opt_i;
        Integer price, mrp;
        item = (JSONObject)data.get(position);
        
		// If a field is missing, the error is printed and a recycled cell keeps whatever its
		// previous item showed.
		try {
			opt = item.getString("id");
			name = item.getString("name");
			price = item.getInt("sell_price");
			opt_i = item.getString("image");
			mrp = item.getInt("mrp");
			holder.imageTitle.setText(name);
			holder.price.setText(String.valueOf(price));
			
			// Integer.equals compares the values, so mrp 999 with price 799 shows 999 struck
			// through, while equal values hide the row.
			if(mrp.equals(price)){
				holder.ll_mrp_container.setVisibility(View.GONE);
			}else{
				holder.mrp.setText(String.valueOf(mrp));
				holder.ll_mrp_container.setVisibility(View.VISIBLE);
			}
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
									.cacheInMemory(true)
									.cacheOnDisk(true)
									.showImageOnLoading(R.drawable.loader)
									.build();
			
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(get_img_url(opt_i), holder.image, defaultOptions);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
        
        return row;
    }

	private String get_img_url(String opt_i) {
		return Services.get_search_img_url(opt_i);
	}
   
}
