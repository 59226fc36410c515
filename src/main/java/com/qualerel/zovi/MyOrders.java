/*
 * Lists the signed-in user's orders in one of two modes, past orders or orders to track, picked by
 * the MY_ORDERS_MODE intent extra. onCreate sets up the header, then get_my_orders fetches an
 * object keyed by order id and builds one clickable row per order that passes the mode's status
 * filter, up to ten. Tapping a row opens MyOrderDetail for that id. A failed request sends the
 * user to LoginActivity with the mode, and an empty result shows a dialog that closes the screen.
 */
package com.qualerel.zovi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.Arrays;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrders extends ZActivity {

	/**
	 * Values of the MY_ORDERS_MODE extra; onFailure passes the current one on to LoginActivity
	 * under the same key.
	 */
	public static int ALL_MY_ORDERS = 1;
	public static int TRACK_MY_ORDER = 2;

	/**
	 * Set once in onCreate; it picks the loading text, the status filter and the empty-result
	 * dialog.
	 */
	private int MY_ORDERS_MODE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);

		// With no extras getExtras() returns null, so the exception lands in the catch and the
		// screen defaults to all orders. A bundle without the key makes getInt return 0, which
		// matches neither constant: no loading text is shown and the filter below takes the
		// tracking branch.
		try {
			MY_ORDERS_MODE = getIntent().getExtras().getInt("MY_ORDERS_MODE");
		} catch (Exception e) {
			MY_ORDERS_MODE = ALL_MY_ORDERS;
		}

		RelativeLayout home_container = (RelativeLayout) findViewById(R.id.container);
		Common.init_header(this, home_container);
		header_set_listeners();

		get_my_orders();

		set_listeners();
	}

	public void get_my_orders() {

		if (MY_ORDERS_MODE == MyOrders.ALL_MY_ORDERS)
			show_loading(this, "Fetching your past ZOVI orders..", "Please wait...");
		else if (MY_ORDERS_MODE == MyOrders.TRACK_MY_ORDER)
			show_loading(this, "Checking to see if you have any order to track", "Please wait...");

		// The request is asynchronous and rows are built only in onSuccess; the response is an
		// object whose keys are order ids and whose values are order records.
		HTTPClient.get(this, Services.my_orders(this), null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject my_orders) {
				hide_loading();

				LayoutInflater inflater = LayoutInflater.from(MyOrders.this);

				LinearLayout ll_order_headers = (LinearLayout) findViewById(R.id.order_headers);
				LinearLayout layout = (LinearLayout) findViewById(R.id.order_detail);

				// Counts rows that passed the filter, and drives both the ten-row cap and the
				// empty-result dialog.
				int displayed_orders = 0;

				ZLog.i("My order response", my_orders.toString());

				Iterator<String> order_ids = my_orders.keys();

				while (order_ids.hasNext()) {

					final String order_id = order_ids.next();

					// Inflated with attachToRoot false, so the row is attached only at the end,
					// after it has passed the filter and parsing.
					View order_header = inflater.inflate(R.layout.order_item_new, ll_order_headers, false);

					TextView tv_order_id = (TextView) order_header.findViewById(R.id.order_id);
					tv_order_id.setText(order_id);

					LinearLayout ll_images = (LinearLayout) order_header.findViewById(R.id.ll_images);

					// On a parse error the order is skipped, so a half-filled header is never added.
					try {
						JSONObject order_info = my_orders.getJSONObject(order_id);

						TextView ship_address_text = (TextView) order_header.findViewById(R.id.adress);
						ship_address_text.setText(order_info.getString("shipping_address"));

						TextView trackorder_text = (TextView) order_header.findViewById(R.id.trackorder_text);

						String order_status = order_info.getString("order_status");

						// All-orders mode hides abandoned, pending and payment_failed orders, and
						// marks the rest as delivered, cancelled, or another status shown as is
						// with a Track Order link.
						if (MY_ORDERS_MODE == MyOrders.ALL_MY_ORDERS) {
							if ("abandoned".equals(order_status) || "pending".equals(order_status) || "payment_failed".equals(order_status))
								continue;
							else if ("delivered".equals(order_status)) {
								order_header.findViewById(R.id.order_status_delivered).setVisibility(View.VISIBLE);
								SpannableString content = new SpannableString("Return/Exchange");
								content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
								trackorder_text.setText(content);
							} else if ("cancelled".equals(order_status)) {
								order_header.findViewById(R.id.order_status_cancelled).setVisibility(View.VISIBLE);
								SpannableString content = new SpannableString("Canceled");
								content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
								trackorder_text.setText(content);
							}

							else {
								TextView other_status = (TextView) order_header.findViewById(R.id.tv_other_status);
								other_status.setText(order_status);

								order_header.findViewById(R.id.other_status).setVisibility(View.VISIBLE);
								SpannableString content = new SpannableString("Track Order");
								content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
								trackorder_text.setText(content);
							}
						} else {
							// Tracking mode keeps only orders whose status is in this list. For
							// example, a delivered order is skipped here, though the all-orders
							// view shows it.
							String[] allowed_status = { "picked", "sorted", "packed", "shipped", "booked", "despatched", "out_for_delivery" };
							if (!Arrays.asList(allowed_status).contains(order_status))
								continue;
						}

						// Show at most 10 orders
						if (displayed_orders == 10)
							continue;

						// Counted only after filtering, so hidden statuses use no slots; the
						// eleventh and later matching orders continue before the listener and
						// addView, so they get no row.
						displayed_orders++;

						Integer order_total_value = order_info.getInt("order_total_value");
						String order_record_created = order_info.getString("order_record_created");

						// Takes the part before the first space and splits it on hyphens, so a
						// year-month-day value followed by a time gives the month at index 1 and
						// the day at index 2. The label reads "(" + month text from
						// Common.get_month + " " + day + ")".
						String[] split_date = order_record_created.split(" ")[0].split("-");

						((TextView) order_header.findViewById(R.id.order_date)).setText("(" + Common.get_month(split_date[1]) + " "
								+ split_date[2] + ")");

						((TextView) order_header.findViewById(R.id.order_total_value)).setText(String.valueOf(order_total_value));

						JSONArray products_details = order_info.getJSONArray("products_details");

						// Adds one circular thumbnail per product, 120 by 120 pixels, which
						// ImageLoader fills asynchronously.
						for (int i = 0; i < products_details.length(); i++) {
							JSONObject sku = products_details.getJSONObject(i);

							CircularImageView imageView = new CircularImageView(MyOrders.this);

							imageView.setBorderWidth(4);
							imageView.setBorderColor(getResources().getColor(R.color.cbbbbbb));

							ImageLoader.getInstance().displayImage(
									Services.get_catalogue_img_url(sku.getString("product_option_code"), sku.getString("d")), imageView);

							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, 120);

							ll_images.addView(imageView, lp);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}

					// order_id is final so the anonymous listener can capture it, and each row
					// opens MyOrderDetail with its own id under "oid".
					order_header.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyOrders.this, MyOrderDetail.class);
							intent.putExtra("oid", order_id);
							startActivity(intent);
						}
					});

					ll_order_headers.addView(order_header);
				}

				// Zero covers an empty response and one where every order was filtered out or
				// failed to parse; either way the mode's dialog is shown and OK finishes the
				// screen.
				if (displayed_orders == 0)
					try {
						if (MY_ORDERS_MODE == MyOrders.ALL_MY_ORDERS)
							new AlertDialog.Builder(MyOrders.this).setTitle("Past Orders").setMessage("Looks like you don't have any")
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											MyOrders.this.finish();
										}
									}).show();
						else if (MY_ORDERS_MODE == MyOrders.TRACK_MY_ORDER)
							new AlertDialog.Builder(MyOrders.this).setTitle("Track Orders")
									.setMessage("Looks like you don't have any to track...")
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											MyOrders.this.finish();
										}
									}).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

			// Every failure status is treated as signed out: the screen finishes and LoginActivity
			// starts with CALLER and the current mode.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				hide_loading();
				MyOrders.this.finish();
				Common.show_toast(MyOrders.this, "You are not signed in");
				ZLog.i("BASIC_FAIL", String.valueOf(statusCode));
				Intent intent = new Intent(MyOrders.this, LoginActivity.class);
				intent.putExtra("CALLER", "MyOrders");
				intent.putExtra("MY_ORDERS_MODE", MY_ORDERS_MODE);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The close button shows the order list again and hides the detail area; it only toggles views
	 * already in the layout and does not refetch.
	 */
	private void set_listeners() {
		Button btn_close_order_detail = (Button) findViewById(R.id.btn_close_order_detail);
		btn_close_order_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout ll_order_headers = (LinearLayout) findViewById(R.id.order_headers);
				LinearLayout ll_order_detail = (LinearLayout) findViewById(R.id.order_detail);

				ll_order_headers.setVisibility(View.VISIBLE);
				ll_order_detail.setVisibility(View.GONE);
			}
		});
	}

}
