/*
 * Shows popup rows, each pairing a label from cardItems with the amount at the same index in
 * discountvalues, prefixed with " -". The row count comes from cardItems alone, so discountvalues
 * must be at least as long or get throws IndexOutOfBoundsException.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomPopuplist extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;

    private List<String> cardItems;
    List<String> discountvalues;
    int selectedPosition = 0;

    public CustomPopuplist(Activity activity, List<String> cardItems,List<String> discountvalues) {
        this.activity = activity;
        this.cardItems = cardItems;
        this.discountvalues = discountvalues;
    }

    @Override
    public int getCount() {
        // Only cardItems sets the count; discountvalues is indexed by the same positions.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item_popup, null);
            viewHolder = new ViewHolder();
            viewHolder.item = (TextView) convertView.findViewById(R.id.popuptext);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);

            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // Set on every bind: a recycled row still shows the item it was drawn for.
        viewHolder.item.setText(cardItems.get(position));
        // A label "Coupon" with the value "200" shows "Coupon" and " -200".
        viewHolder.amount.setText(" -"+discountvalues.get(position));

        return convertView;
    }

    private class ViewHolder {
        protected TextView item;
        protected TextView amount;
    }
}
