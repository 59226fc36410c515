/*
 * List adapter that draws shopping-cart lines, given as JSONObjects, into rows showing title,
 * thumbnail, MRP, current value and size. Each row's delete button removes that line's SKU through
 * ShoppingCart. After a removal the host activity is closed, and LongCheckoutActivity is started
 * again if items remain. The Context must be an Activity, because it is cast to one both for
 * inflating rows and for finishing.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPopup_Menu_Cartitems extends ArrayAdapter {
    /**
     * Raw list; each element is read back as a JSONObject in getView.
     */
    private ArrayList data = new ArrayList();
    private Context context;
    private int layoutResourceId;
    private ArrayList<String> size_arrylist = new ArrayList<String>();
    /**
     * Starts as the list size and is recounted from ShoppingCart after each successful delete.
     */
    private Integer cart_length = 0;
    public ListPopup_Menu_Cartitems(Context context, int layoutResourceId, ArrayList data )
    {

        super(context, layoutResourceId, data);
        this.context = context;

        this.layoutResourceId = layoutResourceId;
        this.data = data;
        cart_length = data.size();
        ZLog.i("Arrylist",data.toString());
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        final ViewHolder holder;

        final JSONObject item = (JSONObject) data.get(position);

        // Rows are inflated only when there is no recycled view; a recycled row reuses the holder
        // stored in its tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.item_name_list = (TextView) row.findViewById(R.id.item_name_list );
            holder.img_cat = (ImageView) row.findViewById(R.id.img_cat);
            holder.delete = (TextView)row.findViewById(R.id.delete);
            holder.mrp = (TextView) row.findViewById(R.id.mrp);
            holder.current_value_cat = (TextView) row.findViewById(R.id.current_value_cat);
               holder.item_size = (TextView) row.findViewById(R.id.item_size);
            row.setTag(holder);
        }else{

            holder = (ViewHolder) row.getTag();
        }


        try
        {
            // The result is discarded, but a missing "option" throws here, and every setText below
            // is skipped for that row.
            item.getString("option");
        holder.item_name_list.setText(item.getString("title"));
        ImageLoader.getInstance().displayImage(item.getString("thumb"), holder.img_cat);
        // org.json getInt also accepts numeric strings, so "499" shows as 499. A non-numeric value
        // throws and skips the fields after it.
        holder.mrp.setText(String.valueOf(item.getInt("mrp")));
        holder.current_value_cat.setText(String.valueOf(item.getInt("current_value")));
           holder.item_size.setText(String.valueOf(item.getString("size")));

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }


        // A new listener is set on every bind, so a recycled row deletes the item it currently
        // shows, not the one it showed before.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                try
                {
                    ShoppingCart.remove_from_cart(context, item.getString("sku"), new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int status_code, Header[] headers, JSONObject response_data)
                        {
                            // The count is taken from ShoppingCart after the removal, not from
                            // this adapter's list.
                            cart_length = ShoppingCart.get_cart(context).length();
                            ZLog.i("SKUUUUUUUUUUUUUUUU", "sss");

                            // With the cart empty the screen simply closes.
                            if( cart_length == 0 )
                            {
                                    ((Activity) ListPopup_Menu_Cartitems.this.context).finish();
                            }
                            else
                            {
                                // Otherwise the checkout screen is started fresh with the new
                                // count and the current one is finished, which rebuilds the list
                                // from the updated cart.
                                Intent intent = new Intent(ListPopup_Menu_Cartitems.this.context, LongCheckoutActivity.class);
                                intent.putExtra("cart_length", cart_length);
                                ListPopup_Menu_Cartitems.this.context.startActivity(intent);
                                ((Activity) ListPopup_Menu_Cartitems.this.context).finish();


                            }

                        }

                        @Override
                        public void onFailure(int status_code, Header[] headers, String response, Throwable throwable)
                        {
                            // A failed removal only defers to the library default; the row and the
                            // screen stay as they were.
                            super.onFailure(status_code, headers, response, throwable);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        return row;


    }
    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    static class ViewHolder
    {

        TextView item_name_list,current_value_cat, delete,mrp,item_size;
        ImageView img_cat;
    }


}
