/*
 * Lists saved cards as rows, each showing the masked number, bank name, a card-type logo and a
 * radio button for single selection. selectedPosition decides which row is checked. A radio click
 * stores the clicked row's position, invalidates the list so every row rebinds with only that one
 * checked, and passes the position to Savecard_Model.setPostion.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class CustomListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;

    private List<Savecard_Model> cardItems;
    /**
     * Starts at 0, so the first card is checked until the user picks another.
     */
    int selectedPosition = 0;

    public CustomListAdapter(Activity activity, List<Savecard_Model> cardItems) {
        this.activity = activity;
        this.cardItems = cardItems;
    }

    @Override
    public int getCount() {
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
            // Inflated without a parent, so the row's root layout params come from the list when
            // it attaches the row.
            convertView = activity.getLayoutInflater().inflate(R.layout.list_row_card, null);
            viewHolder = new ViewHolder();
            viewHolder.cardnumber = (TextView) convertView.findViewById(R.id.cardnumber);
            viewHolder.bankname = (TextView) convertView.findViewById(R.id.bankname);
            viewHolder.cardimage = (ImageView) convertView.findViewById(R.id.cardimage);
            viewHolder.cardimage.setTag(position);

            viewHolder.radiobtn = (RadioButton) convertView.findViewById(R.id.rb_Choice);
            viewHolder.radiobtn.setTag(position);

            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.cardnumber.setText(cardItems.get(position).getMasked_card_number());
        viewHolder.bankname.setText(cardItems.get(position).getBank_name());

        //  set card image on every bind: a recycled row still shows the card it was drawn for.
        //  A type without a logo of its own shows the row's default one.
        viewHolder.cardimage.setImageResource(R.drawable.cards);
        // The checks are independent, case-insensitive and whole-string, so "visa" matches VISA,
        // and MASTERIO never matches the MASTER check.
        if (cardItems.get(position).getType().equalsIgnoreCase("VISA")) {
            viewHolder.cardimage.setImageResource(R.drawable.visa);
        }
        if (cardItems.get(position).getType().equalsIgnoreCase("MASTER")) {
            viewHolder.cardimage.setImageResource(R.drawable.master);
        }
        if (cardItems.get(position).getType().equalsIgnoreCase("MASTERIO")) {
            viewHolder.cardimage.setImageResource(R.drawable.masterio);
        }

        viewHolder.radiobtn.setChecked(position == selectedPosition);
        // The tag is reset on every bind because a recycled button may carry an older position,
        // and the click listener reads the tag rather than a captured value.
        viewHolder.radiobtn.setTag(position);

        viewHolder.radiobtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedPosition = (Integer) view.getTag();
                // Invalidating rebinds every row, which unchecks the previously selected button.
                notifyDataSetInvalidated();
                Savecard_Model.setPostion(selectedPosition);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        protected TextView cardnumber;
        protected TextView bankname;
        ImageView cardimage;
        protected RadioButton radiobtn;
    }
}
