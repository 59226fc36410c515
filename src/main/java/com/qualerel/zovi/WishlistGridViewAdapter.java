/*
 * Binds each JSONObject in the list to one grid cell and recycles cells the grid passes back.
 * getView inflates the layout only when no cell is given, then fills name, price and an optional
 * size from the object's fields and hands the "image" URL to the shared ImageLoader. The context
 * must be an Activity, because the inflater is taken from it through a cast. The same context
 * starts DetailActivity with the item's "option" string when the cell is tapped.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One wish-list item per grid cell: its image, name, price and saved size. A tap opens the item's
 * detail screen.
 */
public class WishlistGridViewAdapter extends ArrayAdapter<JSONObject> {
	private Context context;
	private int layoutResourceId;

	public WishlistGridViewAdapter(Context context, int layoutResourceId, ArrayList<JSONObject> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its old texts and listener, so every field below is set again on
		// each bind, with an empty size text when the item has none.
		View row = convertView;
		if (row == null)
			row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
		final JSONObject item = getItem(position);

		((TextView) row.findViewById(R.id.product_name)).setText(item.optString("name"));
		((TextView) row.findViewById(R.id.price)).setText(item.optString("sell_price"));
		// "size" is set only when the saved sku matched one of the option's sizes.
		TextView size = (TextView) row.findViewById(R.id.size);
		size.setText(item.has("size") ? "Size: " + item.optString("size") : "");

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.loader)
				.build();
		ImageView image = (ImageView) row.findViewById(R.id.catalogue_image);
		// With null as the default, a missing "image" passes null rather than an empty string.
		ImageLoader.getInstance().displayImage(item.optString("image", null), image, options);

		// The listener is replaced on every bind, so a recycled cell opens the item now at this
		// position, captured as the final item.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detail_intent = new Intent(context, DetailActivity.class);
				detail_intent.putExtra("option", item.optString("option"));
				context.startActivity(detail_intent);
			}
		});
		return row;
	}
}
