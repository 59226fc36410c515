/*
 * Supplies rows for the sub-category popup, one per string in the list given at construction,
 * using the listpopup_subcat layout. A row is inflated once and its views are cached in a
 * ViewHolder kept as the view's tag. Only the sort_item text is bound per position; the radio
 * views and container keep what the layout gives them.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ListPopup_Sub_Cat extends BaseAdapter {
	private List<String> cardItems;
	private Activity activity;
	int selectedPosition = 0;
	List<String> discountvalues;
	private LayoutInflater inflater;
	public ListPopup_Sub_Cat(Activity activity, List<String> homeContent,List<String> disvalues) {
		this.activity = activity;
		
		this.cardItems = homeContent;
		this.discountvalues=disvalues;
	}

	@Override
	public int getCount() {
		// Row count follows the label list passed in, so an empty list shows no rows.
		return cardItems.size();
	}

	@Override
	public Object getItem(int location) {
		return cardItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	private class ViewHolder {
		protected TextView radio_select, sort_item, radio_unselect;
		protected LinearLayout liner_custompopup;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.listpopup_subcat, null);

			viewHolder = new ViewHolder();
			viewHolder.radio_select = (TextView) convertView
					.findViewById(R.id.radio_select);
			viewHolder.sort_item = (TextView) convertView
					.findViewById(R.id.sort_item);
			viewHolder.radio_unselect = (TextView) convertView
					.findViewById(R.id.radio_unselect);
			
			viewHolder.liner_custompopup = (LinearLayout) convertView
					.findViewById(R.id.liner_custompopup);
			
			

			convertView.setTag(viewHolder);

		} else {

			// A recycled row already carries the ViewHolder attached when it was first inflated.
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// Bound on every call, so a recycled row shows its new position.
		viewHolder.sort_item.setText(cardItems.get(position));

		return convertView;
	}

}
