/*
 * Screen where the user picks a size of one product option and adds it to the wish list. onCreate
 * reads the option JSON from the "j_option" extra, draws one size button per entry in its sizes
 * array and wires the add button. Each button carries its size, SKU, availability and an active
 * flag as view tags. highlight_size_btn marks the tapped size active and the others inactive, and
 * the add handler reads those tags to post the chosen SKU and log the event with the shared
 * WizRocket instance.
 */
package com.qualerel.zovi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pkmmte.view.CircularImageView;
import com.wizrocket.android.sdk.WizRocketAPI;
import com.wizrocket.android.sdk.exceptions.WizRocketMetaDataNotFoundException;
import com.wizrocket.android.sdk.exceptions.WizRocketPermissionsNotSatisfied;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddToWishlist extends ZActivity {
	JSONObject j_option;
	/**
	 * Static, so every instance of this screen shares it; the click handler reads it at click
	 * time, after onCreate has assigned it.
	 */
	public static WizRocketAPI wr;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_to_wishlist);
		
		// init header
		RelativeLayout home_container = (RelativeLayout)findViewById(R.id.wish_relative);
		Common.init_header(this, home_container);
		header_set_listeners();
		
		// get j_option
		try{
			// Needs a "j_option" string extra holding the option JSON. Missing extras, bad JSON or
			// a failure while drawing land in the catch, which returns RESULT_CANCELED and
			// finishes.
			j_option = new JSONObject(getIntent().getExtras().getString("j_option"));

			// draw wishlist
			draw_wishlist();
			
			// set listeners
			set_listeners();
				
		} catch(Exception e){
			e.printStackTrace();
			AddToWishlist.this.setResult(RESULT_CANCELED);
			AddToWishlist.this.finish();
			// Returning here keeps the WizRocket setup from running on a screen that is already
			// finishing.
			return;
		}
		try {
			// If getting the instance fails, the failure is only logged and wr keeps its previous
			// value.
			WizRocketAPI.setDebugLevel(1);
			wr = WizRocketAPI.getInstance(getApplicationContext());
		} catch (WizRocketMetaDataNotFoundException e) {
			e.printStackTrace();
		} catch (WizRocketPermissionsNotSatisfied e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Each "sizes" entry needs "size", "sku" and "avl" fields, and the option needs "option" and
	 * "imgs.c". A missing field throws JSONException into onCreate's catch, which cancels the
	 * screen.
	 */
	private void draw_wishlist() throws JSONException{
		// get image ImageView
		CircularImageView item_image = (CircularImageView) findViewById(R.id.item_image);
		
		// load image
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
				Services.get_thumb_img_url(j_option.getString("option"), j_option.getJSONObject("imgs").getInt("c")), item_image );
		
		// get sizes
		JSONArray all_sizes = j_option.getJSONArray("sizes");
		
		// get ll
		LinearLayout ll_size_buttons = (LinearLayout)findViewById(R.id.ll_size_buttons);
		
		// set the button params
		int dp_width = (int) getResources().getDimension(R.dimen.width_size_btn);
		int dp_height = (int) getResources().getDimension(R.dimen.height_size_btn);
		// One LayoutParams is shared by all buttons; the setMargins call in the loop sets the same
		// 10/25/5/25 pixel margins each time.
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp_width,
				dp_height);
		
		// loop through all_sizes
		for(int i=0; i<all_sizes.length(); i++){
			JSONObject item = all_sizes.getJSONObject(i);
			
			// Inflated with a null parent, so the layout's own layout_ attributes are dropped and
			// lp supplies the size.
			Button sku_btn = (Button) getLayoutInflater().inflate(
								R.layout.btn_size, null);
			
			// set background
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				sku_btn.setBackground(getResources().getDrawable(R.drawable.btn_size));
			}else{
				sku_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_size));
			}

			// btn text
			final String size = item.getString("size");
			String sku_code = item.getString("sku");
			sku_btn.setText(size);
			lp.setMargins(10, 25, 5, 25);
			
			// setting tags
			sku_btn.setTag(R.id.size_code, size);
			// Every button starts inactive; only highlight_size_btn changes the active tag.
			sku_btn.setTag(R.id.active_size, false);
			sku_btn.setTag(R.id.sku_code, sku_code);
			// Availability is kept as a tag and sent later as "was_avl"; unavailable sizes stay
			// tappable.
			sku_btn.setTag(R.id.avl, item.getBoolean("avl"));
			
			// set listener
			sku_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each listener captures its own size; matching is by size text, so two
					// entries with the same text would both turn active.
					highlight_size_btn(size);
				}
			});
			
			// add to ll_size
			ll_size_buttons.addView(sku_btn, lp);
		}
		
	}
	

	/**
	 * Gives the button whose size tag equals size the active drawable, white text and active true,
	 * and resets every other button to the normal drawable, c222222 text and active false.
	 * Example: tapping M after S leaves S inactive and M active.
	 */
	private void highlight_size_btn(String size){
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_size_buttons);
		// Every child of ll_size_buttons is cast to Button, so this layout must hold only size
		// buttons.
		for(int i=0; i<ll.getChildCount(); i++){
			Button btn_size = (Button) ll.getChildAt(i);
			String tag_size = String.valueOf(btn_size.getTag(R.id.size_code));
			if(tag_size.equals(size)){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// set active background
					btn_size.setBackground(getResources().getDrawable(R.drawable.btn_size_active));
				} else
					btn_size.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_size_active));

				// set text white
				btn_size.setTextColor(getResources().getColor(R.color.white));

				// set active tag
				btn_size.setTag(R.id.active_size, true);
			} else {
				// reset background
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					btn_size.setBackground(getResources().getDrawable(R.drawable.btn_size));
				} else
					btn_size.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_size));
				// reset text color
				btn_size.setTextColor(getResources().getColor(R.color.c222222));

				// reset active tag
				btn_size.setTag(R.id.active_size, false);
			}
		}
	}
	
	
	/**
	 * Posts one wishlist request for each button whose active tag is true, which is normally one,
	 * since highlight_size_btn keeps a single size active unless sizes repeat. With none active
	 * the user is asked to pick a size.
	 */
	private void set_listeners() throws JSONException{
		findViewById(R.id.btn_add_to_wishlist).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// find selected size, btn and avl
				LinearLayout ll_size_buttons = (LinearLayout) findViewById(R.id.ll_size_buttons);
				Boolean atLeastOneSelected = false;
				
				
				
				// loop to find size button
				for (int i = 0; i < ll_size_buttons.getChildCount(); i++) {
					Button btn_size = (Button) ll_size_buttons.getChildAt(i);
					// Unboxing relies on every child having the active_size tag, which
					// draw_wishlist sets on each button.
					Boolean active_size = (Boolean) btn_size.getTag(R.id.active_size);

					// if button is active
					if (active_size) {
						atLeastOneSelected = true;
					

						// put bundle
						JSONObject params;
						try {
							params = new JSONObject();
							// A missing key throws here, before the loading dialog and the
							// request; the catch only logs it, and no "select a size" prompt
							// follows because a size was found.
							params.put("option", j_option.getString("option"));
							params.put("tag", j_option.getString("default_tag"));
							params.put("mrp", j_option.getInt("mrp"));
							params.put("sell_price", j_option.getInt("sell_price"));
							params.put("was_avl", btn_size.getTag(R.id.avl));
							params.put("sku", btn_size.getTag(R.id.sku_code));
							
							// mrp is read as a string here but as an int above; Android's
							// JSONObject coerces a number to its string form.
							EventsLogger.wishList(AddToWishlist.this, "wishlist", String.valueOf(btn_size.getTag(R.id.sku_code)),
									String.valueOf(btn_size.getTag(R.id.avl)), j_option.getString("option"), j_option.getString("mrp"),
									wr);
							
							// show loading
							show_loading(AddToWishlist.this, " Adding to your wish list..","Please Wait");
							ZLog.i("show loading", "showww");
							
							// post to wishlist service
							HTTPClient.post(AddToWishlist.this, Services.wishlist(), params,
									new HTTPClient.JsonHandler() {
										@Override
										public void onSuccess( int statusCode, Header[] headers,
												org.json.JSONObject response) {
											super.onSuccess(statusCode, headers, response);

											// hide loading
											hide_loading();

											ZLog.i("WISH LIST response", response.toString());

											// alert
											String success_msg = "Added to wishlist... let the wish come true :)"
													+ "\nWe will let you know on your email when the size is back.";
											// build alert dialog
											AlertDialog.Builder builder = new AlertDialog.Builder(
													AddToWishlist.this);
											builder.setTitle("Cool beans!").setMessage(success_msg)
													.setIcon(android.R.drawable.ic_dialog_alert)
													.setPositiveButton(
															android.R.string.ok,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
																	// Only the OK button of the success dialog closes
																	// the screen; no result is set on this path.
																	AddToWishlist.this.finish();
																}
															}).show();
										}
										@Override
										public void onFailure(int statusCode, Header[] headers,
												String responseString, Throwable throwable) {
											super.onFailure(statusCode, headers, responseString, throwable);
											
											ZLog.i("WISH LIST on failure", responseString);
											// Both callbacks call hide_loading, so the dialog from
											// show_loading closes whether the post succeeds or
											// fails.
											hide_loading();
											Common.show_toast(AddToWishlist.this, "Something went wrong while trying to add to your wish list");
										}
									});

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			
				}
				
				if(!atLeastOneSelected)
					Common.show_dialog(AddToWishlist.this, "Please select a size", "ZOVI");
				
			}
		});
	}

	

}
