/*
 * Supplies rows for a sort popup. Each row shows the display text at its position in
 * discountvalues, and it marks itself chosen when applied_sort equals "&" + sort_key + "=" + the
 * value at the same position in cardItems. For example, sort_key "sort", value "price" and
 * applied_sort "&sort=price" make that row the chosen one. Rows are inflated once and their views
 * cached in a ViewHolder tag, so both the chosen and unchosen branches set every view they touch.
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

public class ListPopup_custom extends BaseAdapter {
	private List<String> cardItems;
	private Activity activity;
	int selectedPosition = 0;
	List<String> discountvalues;
	private LayoutInflater inflater;
	String applied_sort, sort_key;

	public ListPopup_custom(Activity activity, List<String> homeContent,
			List<String> disvalues, String applied_sort2, String sort_key2) {
		this.activity = activity;

		this.cardItems = homeContent;
		this.discountvalues = disvalues;

		// applied_sort must not be null, since getView calls equals on it for every row.
		this.applied_sort = applied_sort2;
		this.sort_key = sort_key2;
	}

	@Override
	public int getCount() {
		// The count comes from cardItems while the text comes from discountvalues, so
		// discountvalues needs at least as many entries.
		return cardItems.size();
	}

	@Override
	public Object getItem(int location) {
		return cardItems.get(location);
	}

	@Override
	public long getItemId(int position) {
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
			convertView = inflater.inflate(R.layout.listpopup_custom, null);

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

			viewHolder = (ViewHolder) convertView.getTag();

		}
		// Bound on every call, so a recycled row shows its new position.
		if (applied_sort.equals("&" + sort_key + "="
				+ cardItems.get(position))) {
			viewHolder.radio_select.setVisibility(View.VISIBLE);
			viewHolder.radio_unselect.setVisibility(View.GONE);
			 viewHolder.liner_custompopup.setBackgroundResource(R.drawable.ck_coupon_container);
		} else {
			viewHolder.radio_unselect.setVisibility(View.VISIBLE);
			viewHolder.radio_select.setVisibility(View.GONE);
			// Resource 0 removes the highlight a recycled row may still carry from being the
			// chosen row.
			viewHolder.liner_custompopup.setBackgroundResource(0);
		}
		viewHolder.sort_item.setText(discountvalues.get(position));

		return convertView;
	}

}
