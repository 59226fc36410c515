/*
 * Feeds the profile popup menu: each label in the given list becomes a row with an icon string
 * chosen by the same position from a fixed table of eight resources. getView inflates a row once,
 * caches its child views in a ViewHolder stored as the view's tag, and rebinds label and icon on
 * every call. Only the row labelled "Login" is personalised: it shows the saved username when
 * signed in and the elite badge for elite members, while every other row hides the badge.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ListPopup_Menu_Profile extends BaseAdapter {
	private List<String> cardItems;
	private Activity activity;
	/**
	 * Indexed by list position, so the label list can hold at most eight entries; a ninth row at
	 * position 8 would throw ArrayIndexOutOfBoundsException. Position 0 gets ico_mens and position
	 * 7 gets ico_logout.
	 */
	private int ico_id[] = { R.string.ico_mens,R.string.ico_track, R.string.ico_fact,
			R.string.ico_whatsnew, R.string.ico_share_app,
			R.string.ico_like_app, R.string.ico_giftbox,R.string.ico_logout };
	int selectedPosition = 0;
	private LayoutInflater inflater;

	public ListPopup_Menu_Profile(Activity activity, List<String> homeContent) {
		this.activity = activity;
		this.cardItems = homeContent;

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

	private class ViewHolder {
		protected TextView menu_name, icons_profile;
		protected LinearLayout liner_custompopup_profile;
		protected ImageView eliteicon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// With a null parent, the root's layout_ attributes from the XML are not applied.
			convertView = inflater.inflate(R.layout.listpopup_profile, null);

			viewHolder = new ViewHolder();
			viewHolder.menu_name = (TextView) convertView
					.findViewById(R.id.menu_name);
			
			viewHolder.eliteicon = (ImageView) convertView
					.findViewById(R.id.eliteicon);
			
			viewHolder.liner_custompopup_profile = (LinearLayout) convertView
					.findViewById(R.id.liner_custompopup_profile);

			viewHolder.icons_profile = (TextView) convertView
					.findViewById(R.id.icons_profile);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		// A recycled row held another position's item: every row is set here.
		viewHolder.menu_name.setText(cardItems.get(position));
		viewHolder.icons_profile.setText(activity.getResources().getString(
				ico_id[position]));

		if (cardItems.get(position).equalsIgnoreCase("Login")) {
			// When signed in, the "Login" label is replaced by the username stored in preferences
			// under R.id.username.
			if (Account.is_signed_in(activity)) {
				viewHolder.menu_name.setText(Common.get_pref(activity,
						R.id.username));
				viewHolder.liner_custompopup_profile
						.setOnClickListener(null);
			}
			if(Account.getElite_member(activity)){
				viewHolder.eliteicon.setVisibility(View.VISIBLE);
			}
		}else{
			viewHolder.eliteicon.setVisibility(View.GONE);
			// The signed-in user's row takes its own taps; the others leave them to the list.
			viewHolder.liner_custompopup_profile.setClickable(false);
		}

		return convertView;
	}

}
