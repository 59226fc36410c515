/*
 * Shows the cart screen: it prices the stored cart through ShoppingCart, then fills item rows,
 * recommendation links, shipping and discount totals from the order object the service returns.
 * onResume redraws every time the screen comes to the front, and each removal redraws again after
 * the counters are reset. Sold-out SKUs come from the launching intent's sold_out extra or,
 * failing that, from an inventory check, and any sold-out line blocks checkout. Checkout also
 * needs the payable amount less the ship charge to reach the minimum order, and passes savings,
 * item count and amount on.
 */
package com.qualerel.zovi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends ZActivity {
	
	TextView discount_amount,elite_discount_amount,mrpvalue;
	/**
	 * Per-item or per-rule amounts, refilled on every draw and summed by the helpers below for the
	 * MRP and discount labels.
	 */
	ArrayList<Integer> discountrulediscount = new ArrayList<Integer>();
	ArrayList<Integer> mrplist = new ArrayList<Integer>();
	ArrayList<Integer> discountarraylist = new ArrayList<Integer>();
	ArrayList<Integer> hiddendiscounts = new ArrayList<Integer>();
	private static final String PAGE_CODE = "cart";
	/**
	 * Values from the last draw, sent as extras to the checkout screen.
	 */
	private Integer savings_amount = 0;
	private Integer cart_length = 0;
	private Integer order_amount = 0;
	private boolean has_sold_out = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		// These labels are cached once and filled by complete_drawing_cart on each draw.
		discount_amount = (TextView)findViewById(R.id.discount_amount);
		elite_discount_amount = (TextView)findViewById(R.id.elite_discount_amount);
		mrpvalue = (TextView)findViewById(R.id.mrpvalue);
		init_shopping_cart_activity();
		set_listeners();
		HashMap evtActions = EventsLogger.load(this, PAGE_CODE, wr);
		make_wizrocket_call(PAGE_CODE, evtActions);
	}
	
	private void init_shopping_cart_activity() {
		// Resets the counters before a redraw so values from the previous cart are not carried
		// over.
		savings_amount = 0;
		cart_length = 0;
		order_amount = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drawing here rather than in onCreate re-reads and re-prices the cart every time the
		// screen returns.
		draw_shopping_cart();
	}
	
	private void show_loading_bar () {
		String[] titles = { "Hang On", "Please wait" };
		String[] small_msgs = { "Getting your items...", "Painting your cart...", "Fetching some things...", "Giving you the best price..."};
		String s = titles[ Common.randInt(0, titles.length) ];
		// The small line is one of small_msgs, chosen with Common.randInt using the array length
		// as the upper bound.
		String small_msg = small_msgs[ Common.randInt(0, small_msgs.length) ];
		show_loading(this, "Adding to your shopping cart..", small_msg);
	}

	@SuppressLint("InflateParams")
	public void draw_shopping_cart() {
		final JSONArray cart = ShoppingCart.get_cart(this);
		cart_length = cart.length();
		// Thumbnails are taken from the stored cart by sku and looked up when rows are drawn; for
		// a repeated sku the last entry's thumb wins.
		final HashMap<String, String> sku_thumb = new HashMap<String, String>();
		for(int i=0;i<cart.length();i++) {
			try {
				JSONObject item = cart.getJSONObject(i);
				sku_thumb.put(item.getString("sku"), item.getString("thumb"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		show_loading_bar();
		ShoppingCart.get_cart_from_rules(this, new HTTPClient.JsonHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				// A failed pricing call leaves the cart: the user is told, HomeActivity opens and
				// this screen finishes.
				hide_loading();
				Common.show_toast(getApplicationContext(), "Something went wrong while trying to load your cart");
				Intent intent = new Intent(ShoppingCartActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			} 

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
				hide_loading();
				ZLog.i("SHOPPING_CART_RESPONSE", response.toString());	
				try {
					// Sold-out SKUs come from the sold_out extra as JSON array text; with no
					// extras, no such key or text that is not an array, the exception leads to the
					// inventory check instead, as does any other exception thrown while drawing.
					JSONArray sold_out_skus = new JSONArray(getIntent().getExtras().getString("sold_out"));
					complete_drawing_cart(response, sku_thumb, sold_out_skus);
				} catch (Exception e) {
					Inventory.check_inventory_last_time(ShoppingCartActivity.this, new JsonHttpResponseHandler() {
						
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray sold_out_skus) {
							super.onSuccess(statusCode, headers, sold_out_skus);
							ZLog.i("INVENTORY_CHECK_OK", "Inventory Check OK in ShoppingCart");
							complete_drawing_cart(response,sku_thumb,sold_out_skus);
						};
						
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							// On failure the check is only logged and the rows are not drawn.
							ZLog.i("INVENTORY_CHECK_FAILED", "Inventory Check Failed in ShoppingCart");
						};
					});
				}
				
			}
		});

	}
	/**
	 * Rebuilds the screen from the response: one row per order item, then recommendations, then
	 * shipping and the summed totals. A missing key in order or in an item throws JSONException,
	 * which stops drawing at that point and keeps what was already added.
	 */
	private void complete_drawing_cart(final JSONObject response,final HashMap<String, String> sku_thumb,final JSONArray sold_out_skus) {
		ZLog.i("shopping  cart resposne", response.toString());
		try {

			LinearLayout ll_cart_items = (LinearLayout) findViewById(R.id.ll_cart_items);
			LayoutInflater inflater = LayoutInflater.from(this);
			// Old rows are removed first, so a second draw replaces rather than appends.
			ll_cart_items.removeAllViews();
			// has_sold_out is what blocks checkout: set below when a drawn line is sold out.
			has_sold_out = false;
			
			TextView order_payable_amount = (TextView) findViewById(R.id.current_order_value);
			JSONObject order = response.getJSONObject("order");
			// Kept for the minimum-order check and the checkout extras.
			order_amount = order.getInt("order_payable_amount");
			order_payable_amount.setText(String.valueOf(order_amount));
			JSONArray items = order.getJSONArray("items");

			for (int i = 0; i < items.length(); i++) {
				View cart_item = inflater.inflate(R.layout.cart_item, ll_cart_items, false);
				JSONObject cur_item = items.getJSONObject(i);
				ZLog.i("DELETE CART ITEMS", cur_item.toString());
				TextView size = (TextView) cart_item.findViewById(R.id.size);
				TextView current_value = (TextView) cart_item.findViewById(R.id.current_value);
				ImageView item_image = (ImageView) cart_item.findViewById(R.id.item_image);
				TextView remove_cart_item = (TextView) cart_item.findViewById(R.id.remove_cart_item);
				String s_size = cur_item.getString("size");
				final String option = cur_item.getString("option");
				final Integer mrp = cur_item.getInt("mrp");
				size.setText(s_size);
				
				
				// Linear scan of the sold-out list for each row; a read error stops the scan for
				// that row without marking it.
				for(int x=0; x<sold_out_skus.length(); x++) {
					try {
						if(sold_out_skus.getString(x).equals(cur_item.getString("sku"))) {
							cart_item.findViewById(R.id.sold_out).setVisibility(View.VISIBLE);
							has_sold_out = true;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
				
					
				int current_val = cur_item.getInt("current_value");
				int hidden_discount_amount = cur_item.getInt("hidden_discount_amount");
				Boolean is_free = cur_item.getBoolean("is_free");
				if(is_free) {
					cart_item.findViewById(R.id.ico_rupee).setVisibility(View.GONE);
					current_value.setText("FREE");
				}
				else {
					// The shown price adds the hidden discount back: current_value 899 and
					// hidden_discount_amount 100 show as 999.
					current_value.setText(String.valueOf(current_val + hidden_discount_amount));
				}
				// A sku missing from the local cart map passes a null image address.
				ImageLoader.getInstance().displayImage(sku_thumb.get(cur_item.getString("sku")), item_image);
				final String sku = cur_item.getString("sku");
				set_listener_remove_item(remove_cart_item, sku, cart_item, s_size, option, mrp);
				ll_cart_items.addView(cart_item);
			}

			// Each reco entry is an object whose keys each map to one recommendation with an HTML
			// reco_message and an optional goto holding where and loc.
			JSONArray reco = order.getJSONArray("reco");
			
			LinearLayout ll_recommendations = (LinearLayout) findViewById(R.id.ll_recommendations);
			ll_recommendations.removeAllViews();
			LayoutInflater reco_inflater = LayoutInflater.from(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,	LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < reco.length(); i++) {
				JSONObject r= reco.getJSONObject(i);
				for(Iterator<String> r_i = r.keys(); r_i.hasNext();) {
					String reco_key = r_i.next();
					final JSONObject cur_reco = r.getJSONObject(reco_key);
					String reco_message = cur_reco.getString("reco_message");
					TextView rule_recommendation = (TextView) reco_inflater.inflate(R.layout.cart_recommendation, ll_recommendations, false);
					rule_recommendation.setText(Html.fromHtml(reco_message));
					try {
						// With no goto, getJSONObject throws and the catch below leaves the text
						// without a link.
						JSONObject j_goto = cur_reco.getJSONObject("goto");
						if( j_goto != null ) {
							String target = j_goto.getString("where");
							final String loc = j_goto.getString("loc");
							// tag opens CatalogueActivity with loc as the tag and option opens
							// DetailActivity with loc as the option; both finish this screen
							// first, and any other where value leaves the text unclickable.
							if( "tag".equals(target) ) {
								rule_recommendation.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
										Intent i = new Intent(ShoppingCartActivity.this, CatalogueActivity.class);
										i.putExtra("tag", loc);
										startActivity(i);
									}
								});
							}
							else if ("option".equals(target) ) {
								rule_recommendation.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
										Intent i = new Intent(ShoppingCartActivity.this, DetailActivity.class);
										i.putExtra("option", loc);
										startActivity(i);
									}
								});
							}
						}
					} catch (Exception e) {
						// No link target: the recommendation stays plain text
					}
					// One LayoutParams with a 15-pixel bottom margin is shared by every
					// recommendation view.
					lp.setMargins(0, 0, 0, 15);
					ll_recommendations.addView(rule_recommendation, lp);
				}
			}

			
			Integer total_ship_charge_amount = order.getInt("total_ship_charge_amount");
			StrikethroughTextViewopensanscondlight old_ship_charge_amount = (StrikethroughTextViewopensanscondlight)findViewById(R.id.old_ship_charge_amount);
			String shipping_charge;
			
			// Free shipping shows the home json shippingCharge as the struck-out old price and
			// FREE as the charge; a charge above 0 is shown as is and the struck-out text is
			// cleared.
			if( total_ship_charge_amount == 0 ) {
				old_ship_charge_amount.setText(String.valueOf(Common.home_json.getInt("shippingCharge")));
				shipping_charge = "FREE";
			}
			else {
				shipping_charge = String.valueOf(total_ship_charge_amount);
				old_ship_charge_amount.setText("");
			}
			
			//discounted mrp
			mrplist.clear();
			discountarraylist.clear();
			hiddendiscounts.clear();
			for (int i=0; i<order.getJSONArray("items").length(); i++){
				try {
					JSONObject item = order.getJSONArray("items").getJSONObject(i);
				String mrp = item.getString("mrp");
				mrplist.add(Integer.parseInt(mrp));
				String discount =  item.getString("discount_amount");
				discountarraylist.add(Integer.parseInt(discount));
				String hiddendiscount = item.getString("hidden_discount_amount");
				hiddendiscounts.add(Integer.parseInt(hiddendiscount));
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			/** elite discounted mrp
			 */
			discoutRule(order.getJSONArray("discount_rules"));
			
			
			TextView ship_charge_amount = (TextView) findViewById(R.id.ship_charge_amount);
			ship_charge_amount.setText(shipping_charge);
			try {
				// Savings are the stored shippingCharge when shipping is free, plus
				// total_discount_amount: shippingCharge 50 and total_discount_amount 200 give 250.
				// Any failure here sets it to 0, and the finally block shows the value either way.
				savings_amount = (total_ship_charge_amount == 0) ? Common.get_home_json(getApplicationContext()).getInt("shippingCharge") : 0;
				savings_amount = savings_amount + order.getInt("total_discount_amount");
				// Shows summed item discounts less summed hidden discounts, since the row prices
				// already add hidden discounts back: 300 and 100 show as (200).
				discount_amount.setText("("+String.valueOf(discountamount() - hiddenDiscount())+")");
				elite_discount_amount.setText("("+String.valueOf(discountRulediscounts())+")");
				mrpvalue.setText(String.valueOf(mrpcal()));
				
				
				
			} catch (Exception e) {
				e.printStackTrace();
				savings_amount = 0;
			} finally {
				TextView total_savings = (TextView) findViewById(R.id.total_savings);
				total_savings.setText("("+savings_amount+")");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//elite rulediscount list
	private void discoutRule(JSONArray jsonArray){
		// Collects each rule's discount_amount for the elite label; a rule missing
		// discount_percent or rule_id throws before the add and is left out.
		discountrulediscount.clear();

		for (int i=0; i<jsonArray.length(); i++){
			try {
				JSONObject item = jsonArray.getJSONObject(i);
				String discountpercent = item.getString("discount_percent");
				String ruleid = item.getString("rule_id");
				String disocuntamount = item.getString("discount_amount");
				discountrulediscount.add(Integer.parseInt(disocuntamount));

			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//elite sumrulediscount
	public Integer discountRulediscounts(){
		// Returns 0 when the list is empty, as do the other sums below.
		Integer sum = 0;
		for (int i=0; i < discountrulediscount.size(); i++)
			sum += discountrulediscount.get(i);
		return sum;
	}

	//sum discount
	public Integer discountamount(){
		Integer sum = 0;
		for (int i=0; i < discountarraylist.size(); i++)
			sum += discountarraylist.get(i);
		return sum;
	}
	//sum hidden discount
	public Integer hiddenDiscount(){
		Integer sum = 0;
		for (int i=0; i < hiddendiscounts.size(); i++)
			sum += hiddendiscounts.get(i);
		return sum;
	}

	//sum mrp
	public Integer mrpcal(){
		Integer sum = 0;
		for (int i=0; i < mrplist.size(); i++)
			sum += mrplist.get(i);
		return sum;

	}
	private void set_listeners() {
		LinearLayout btn_checkout = (LinearLayout) findViewById(R.id.btn_checkout);
		btn_checkout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// minOrder and shipCharge come from the stored home json; if either key is
					// missing the tap does nothing at all.
					Integer minOrder = Common.get_home_json(getApplicationContext()).getInt("minOrder");
					Integer shipCharge = Common.get_home_json(getApplicationContext()).getInt("shipCharge");
					ZLog.i("mimumorder", String.valueOf(minOrder));
					ZLog.i("shipCharge", String.valueOf(shipCharge));
					ZLog.i("order_amount", String.valueOf(order_amount));
					// The ship charge is taken off first: order_amount 550, shipCharge 50 and
					// minOrder 500 give 500, which is not below 500, so checkout goes on.
					if( order_amount - shipCharge < minOrder ) {
						Common.show_dialog(ShoppingCartActivity.this, "You must order items above Rs. "+minOrder +" to place an order", "ZOVI");
						return;
					}
				} catch (JSONException e) {
					return;
				}
				// Sold-out lines are checked only after the minimum order passes.
				if(has_sold_out) {
					Common.show_dialog(ShoppingCartActivity.this, "Please remove sold out items from your cart", "ZOVI");
				} else {
					Intent intent = new Intent(ShoppingCartActivity.this, LongCheckoutActivity.class);
					// The extras carry the totals of the last draw; this screen finishes once
					// checkout opens.
					intent.putExtra("savings_amount", savings_amount);
					intent.putExtra("cart_length", cart_length);
					intent.putExtra("order_amount", order_amount);
					startActivity(intent);
					finish();	
				}
			}
		});

		findViewById(R.id.btn_continue_shopping).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * The row shrinks and is hidden while the removal runs; size, option and mrp are used only for
	 * the removal event.
	 */
	private void set_listener_remove_item(final View btn_remove_item, final String sku, final View cart_item, final String size, final String option, final int mrp) {
		btn_remove_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation shrink = AnimationUtils.loadAnimation(ShoppingCartActivity.this, R.anim.shrink);
				shrink.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						cart_item.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
				});
				cart_item.startAnimation(shrink);

				ShoppingCart.remove_from_cart(ShoppingCartActivity.this, sku, new HTTPClient.JsonHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// The count is re-read from the file, so it matches what remove_from_cart
						// wrote.
						cart_length = ShoppingCart.get_cart(ShoppingCartActivity.this).length();
						HashMap evtActions = EventsLogger.delCart(getApplicationContext(), PAGE_CODE, sku, size, option, String.valueOf(mrp), wr);
						make_wizrocket_call(PAGE_CODE, evtActions);
						// When the last item is removed, remove_from_cart answers without a
						// network call and the screen is closed; otherwise the counters are reset
						// and the cart is priced and drawn again.
						if( cart_length == 0 ) {
							try{
								onBackPressed();
							} catch (Exception e) {
								e.printStackTrace();
								finish();
							}
						}
						else {
							init_shopping_cart_activity();
							draw_shopping_cart();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						// The line is already gone from the cart file, but the totals shown still
						// count it: the cart is drawn again from the file, and a pricing call that
						// fails too leaves the cart screen with its message.
						init_shopping_cart_activity();
						draw_shopping_cart();
					}
				});
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Only defers to the platform's back handling; removing the last item calls it to close
		// the screen.
		super.onBackPressed();
	}

}
