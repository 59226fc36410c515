/*
 * Shows the signed-in user's wish list in a grid, using two chained requests. get_wishlist fetches
 * an array of items and collects their option codes. If any item was read, make_mul_call fetches
 * details for all of them in one request and writes a size and an image URL into each item in
 * place. option_array is shared by both callbacks and becomes the adapter's data.
 */
package com.qualerel.zovi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.RelativeLayout;


import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWishlist extends ZActivity {
	private static String PAGE_CODE = "wishlist";
	private GridView gridView;
	private WishlistGridViewAdapter gridViewAdapter;
	private SearchActivity context;
	/**
	 * Filled by get_wishlist and changed in place by make_mul_call before it is handed to the
	 * adapter.
	 */
	private ArrayList<JSONObject> option_array;
	/**
	 * Makes sure the adapter and set_listeners are set up only once, even if the details callback
	 * fires again.
	 */
	private Boolean gridViewAdapter_set = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wishlist);

		RelativeLayout home_container = (RelativeLayout) findViewById(R.id.wishlist_container);
		Common.init_header(this, home_container);
		header_set_listeners();

		get_wishlist();
	}

	private void get_wishlist() {
		show_loading(this, "Pulling up your wish list..", "please wait");

		HTTPClient.get(this, Services.wishlist(), null, new HTTPClient.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray option_array_response) {
				super.onSuccess(statusCode, headers, option_array_response);
				hide_loading();
				gridView = (GridView) findViewById(R.id.grid_catalogue);
				option_array = new ArrayList<JSONObject>();
				JSONArray list_options = new JSONArray();

				for (int i = 0; i < option_array_response.length(); i++) {

					try {
						// The item is added before its option is read, so an item without an
						// option stays in option_array but is never requested.
						JSONObject wishlist_item = (JSONObject) option_array_response.get(i);
						option_array.add(wishlist_item);
						list_options.put(wishlist_item.getString("option"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				ZLog.i("option_array", option_array_response.toString());

				// Also empty when every entry failed to parse. OK calls onBackPressed, which only
				// defers to the default and closes the screen.
				if (option_array.isEmpty())
					new AlertDialog.Builder(MyWishlist.this).setTitle("Nothing to see here")
							.setMessage("Looks like you don't have any items in your wishlist")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									onBackPressed();
								}
							}).show();

				else
					make_mul_call(list_options);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				hide_loading();
				MyWishlist.this.finish();
				Common.show_toast(MyWishlist.this, "You are not signed in");
				Intent intent = new Intent(MyWishlist.this, LoginActivity.class);
				intent.putExtra("CALLER", "MyWishlist");
				startActivity(intent);
			}
		});
	}

	private void make_mul_call(JSONArray list_options) {

		// One request covers every option, and the response is read as an object keyed by option
		// code.
		HTTPClient.get(this, Services.optionDetails(list_options), null, new HTTPClient.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject mul_response) {
				super.onSuccess(statusCode, headers, mul_response);

				for (int i = 0; i < option_array.size(); i++) {
					try {
						JSONObject wishlist_item = (JSONObject) option_array.get(i);
						String option = wishlist_item.getString("option");
						JSONObject option_mul_response = mul_response.getJSONObject(option);

						JSONObject sizing_info = option_mul_response.getJSONObject("sizing_info");

						Iterator<String> sizes = sizing_info.keys();

						// Looks for the size key whose sku matches the item's sku and stores it as
						// "size"; if none matches, the item gets no size.
						while (sizes.hasNext()) {
							String size = sizes.next();

							if (sizing_info.getJSONObject(size).getString("sku").equals(wishlist_item.getString("sku"))) {
								wishlist_item.put("size", size);
								break;
							}

						}

						JSONObject prf_size = option_mul_response.getJSONObject("prf");

						// The prf entry is chosen by the "abt" value from Common.get_home_json,
						// and its i.c number becomes the second argument of the image URL.
						JSONObject prf = prf_size.getJSONObject(Common.get_home_json(MyWishlist.this).getString("abt"));

						wishlist_item.put("image", Services.get_catalogue_img_url(option, String.valueOf(prf.getJSONObject("i").getInt(
								"c"))));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				if (!gridViewAdapter_set) {
					gridViewAdapter_set = true;
					gridViewAdapter = new WishlistGridViewAdapter(MyWishlist.this, R.layout.grid_wishlist_item, option_array);
					gridView.setAdapter(gridViewAdapter);
					set_listeners();
				}
			}

			// The grid stays empty, and the first callback has already hidden the loading dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Common.show_toast(MyWishlist.this, "Something went wrong while trying to load your wish list");
			}
		});

	}

	private void set_listeners() {

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}
}
