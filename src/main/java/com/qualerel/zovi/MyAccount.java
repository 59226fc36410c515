/*
 * Shows the account menu: the stored username and, for elite members, a badge when signed in, then
 * one click handler per row. Order rows open MyOrders with MY_ORDERS_MODE set to track or all
 * orders, the wishlist row opens MyWishlist, and the rate and share rows hand off to other apps.
 * Referral shows the growth UI when signed in, or goes through LoginActivity with CALLER
 * "referfriend" when not. Logout clears the account and opens sign-in.
 */
package com.qualerel.zovi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveria.CyveriaUI;
import com.cyveria.android.AVEnums;

public class MyAccount extends ZActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount);

		RelativeLayout home_container = (RelativeLayout) findViewById(R.id.forgot_password_container);

		Common.init_header(this, home_container);
		header_set_listeners();

		LinearLayout track_order = (LinearLayout) findViewById(R.id.track_order_liner);
		LinearLayout past_order = (LinearLayout) findViewById(R.id.past_order_liner);
		LinearLayout wish_list = (LinearLayout) findViewById(R.id.wishlist_liner);
		LinearLayout logout = (LinearLayout) findViewById(R.id.logout_liner);
		LinearLayout rate_app = (LinearLayout) findViewById(R.id.rateapp_liner);
		LinearLayout share_app = (LinearLayout) findViewById(R.id.shareapp_liner);
		LinearLayout refer_friend = (LinearLayout) findViewById(R.id.refer_liner);
		TextView username = (TextView) findViewById(R.id.user_name);
		ImageView eliteicon = (ImageView) findViewById(R.id.eliteicon);
		// When signed out, neither the name nor the badge is touched, so both keep their layout
		// defaults.
		if (Account.is_signed_in(this)) {
			username.setText(Common.get_pref(this, R.id.username));
			if(Account.getElite_member(MyAccount.this)){
				eliteicon.setVisibility(View.VISIBLE);
			}else{
				eliteicon.setVisibility(View.GONE);
			}
		}
		track_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent track_orders_intent = new Intent(MyAccount.this,
						MyOrders.class);
				// The mode tells MyOrders which list to open: TRACK_MY_ORDER here, ALL_MY_ORDERS
				// below.
				track_orders_intent.putExtra("MY_ORDERS_MODE",
						MyOrders.TRACK_MY_ORDER);
				startActivity(track_orders_intent);

			}
		});
		past_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent my_orders_intent = new Intent(MyAccount.this,
						MyOrders.class);
				my_orders_intent.putExtra("MY_ORDERS_MODE",
						MyOrders.ALL_MY_ORDERS);
				startActivity(my_orders_intent);
			}
		});

		wish_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent wishlist_intent = new Intent(MyAccount.this,
						MyWishlist.class);
				startActivity(wishlist_intent);
			}
		});

		rate_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String appPackageName = getPackageName(); // package name
				// of the app

				try {
					// The market: link opens the store app; when nothing on the device handles it,
					// ActivityNotFoundException switches to the web address of the same listing.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + appPackageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}

			}
		});

		share_app.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Hey! Have you checked out the TRENDORA shopping app? Download from https://play.google.com/store/apps/details?id=com.qualerel.zovi");
				sendIntent.setType("text/plain");
				// The chooser asks the user which app to share with each time.
				startActivity(Intent.createChooser(sendIntent,
						"Share it with your friends"));

			}
		});
		refer_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Account.is_signed_in(MyAccount.this)) {
					CyveriaUI.showGrowthHack(MyAccount.this,
							AVEnums.GH.Word_of_Mouth);
				} else {
					Intent intent = new Intent(MyAccount.this, LoginActivity.class);
					// After sign-in, LoginActivity sees this CALLER and shows the referral UI
					// before going back.
					intent.putExtra("CALLER", "referfriend");
					startActivity(intent);
				}
			}
		});

		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is cleared before the sign-in screen opens, so that screen starts
				// signed out.
				Account.logout(MyAccount.this);

				startActivityForResult(new Intent(MyAccount.this,
						LoginActivity.class), 150);
				// This screen closes at once, so leaving sign-in does not return to an account
				// page for the logged-out user.
				finish();
			}
		});
	}
}
