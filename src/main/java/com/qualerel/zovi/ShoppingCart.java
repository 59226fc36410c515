/*
 * Keeps the cart as a JSON array of item objects in a private app file and prices it through a
 * remote rules service. Each change reads the whole array from the file, edits it in memory,
 * writes it all back and stores its length in the cart_count preference, then sends the new cart
 * for pricing. Every get_cart_from_rules overload ends in the four-argument one, which builds the
 * request body and passes the response straight to the caller's handler.
 */
package com.qualerel.zovi;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCart {

	/**
	 * Name of the cart file in app-private storage; every read and write uses it, so changing it
	 * leaves carts saved under the old name unread.
	 */
	private static final String filename = "ZCART";

	/**
	 * Writes an empty array and resets the stored count to 0; get_cart calls this when no file
	 * exists yet, so the first read creates the file.
	 */
	public static JSONArray init_cart(Context context) {
		JSONArray cart = new JSONArray();
		ShoppingCart.set_cart(context, cart);
		Common.save_pref(context, R.id.cart_count, String.valueOf(cart.length()));
		return cart;
	}

	public static JSONArray get_cart(Context context) {

		JSONArray cart = new JSONArray();

		try {
			FileInputStream fis = context.openFileInput(filename);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder cart_string = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				cart_string.append(line);
			}
			// Lines are joined without separators before parsing, which suits the single-line text
			// that set_cart writes.
			cart = new JSONArray(cart_string.toString());
			bufferedReader.close();
		} catch (FileNotFoundException e) {
			ZLog.i("CART", "Cart not found - Initialising cart");
			cart = init_cart(context);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Returning here swallows any other failure and hands back the cart as far as it was read
			ZLog.i("CART", "Cart Contents get_cart - "+cart.toString());
			return cart;
		}
	}

	/**
	 * Overwrites the whole file with the array's text; a failure is only logged, so the file keeps
	 * its old contents and the caller is not told.
	 */
	public static void set_cart(Context context, JSONArray cart) {
		String cart_string = cart.toString();
		try {
			FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			outputStream.write(cart_string.getBytes());
			outputStream.close();
		} catch (Exception e) {
			ZLog.i("CART", "Could not set cart");
			e.printStackTrace();
		}
	}

	/*
	 * ADD TO CART
	 */
	public static void add_to_cart(final Context context, JSONObject item, JsonHttpResponseHandler handler) {
		JSONArray cart = ShoppingCart.get_cart(context);
		// The item is appended as given, so adding the same sku twice leaves two entries.
		cart.put(item);
		set_cart(context, cart);
		Common.save_pref(context, R.id.cart_count, String.valueOf(cart.length()));
		
		get_cart_from_rules(context, cart, handler);
	}

	/* ------------------------------------------ */
	/* REMOVE ITEM FROM CART
	/* ------------------------------------------ */
	public static void remove_from_cart(Context context, String sku, JsonHttpResponseHandler handler) {
		JSONArray orig_cart = get_cart(context);
		JSONArray cart = new JSONArray();
		// Only the first entry with a matching sku is dropped: a cart of [A, B, A] with sku A
		// becomes [B, A]. Entries that are not objects or have no sku throw, are logged and are
		// left out of the new cart.
		Boolean found = false;
		for (int i = 0; i < orig_cart.length(); i++) {
			JSONObject item;
			try {
				item = orig_cart.getJSONObject(i);
				if (item.getString("sku").equals(sku) && found == false) {
					found = true;
				} else {
					cart.put(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Common.save_pref(context, R.id.cart_count, String.valueOf(cart.length()));
		set_cart(context, cart);
		// An empty cart is not sent to the service: the handler gets status 200, null headers and
		// an empty object at once, on the calling thread.
		if (cart.length() == 0) {
			handler.onSuccess(200, null, new JSONObject());
		} else {
			get_cart_from_rules(context, cart, handler);
		}
	}

	public static void get_cart_from_rules(Context context, JsonHttpResponseHandler handler) {
		// Prices the cart as stored in the file, with no extra options.
		JSONArray cart = get_cart(context);
		get_cart_from_rules(context, cart, handler);
	}
	
	public static void get_cart_from_rules(Context context, JSONObject data, JsonHttpResponseHandler handler) {
		// Prices the stored cart with data passed on; manual_rules is the only key of data that
		// the core reads.
		JSONArray cart = get_cart(context);
		get_cart_from_rules(context, cart, data, handler);
	}

	public static void get_cart_from_rules(Context context, JSONArray cart, JsonHttpResponseHandler handler) {
		// Prices a cart already held in memory, with an empty options object.
		JSONObject data = new JSONObject();
		get_cart_from_rules(context, cart, data, handler);
	}

	//----------------------------------------------
	//CORE - USED BY ALL OF THE ABOVE.
	public static void get_cart_from_rules(Context context, JSONArray cart, JSONObject data, JsonHttpResponseHandler handler) {

		// Builds a PUT body with the cart under order.items and the user's stored session values
		// under cookie. If data has manual_rules, its value is read as a string and sent as a
		// one-element array. A JSONException stops filling the body at that point, and the part
		// built so far is still sent.
		JSONObject payload = new JSONObject();
		JSONObject order = new JSONObject();
		
		String device_id = Common.get_pref(context, R.id.device_id);

		try {

			order.put("merchant_code", "QUALEREL");
			order.put("exclude_rules", new JSONArray());
			order.put("misc_ccode1", "");
			order.put("channel", context.getResources().getString(R.string.channel));
			order.put("country","IN");
			order.put("items", cart);

			payload.put("get_sku_details", true);
			payload.put("exclude_rules", new JSONArray());
			payload.put("order", order);

			if( data.has("manual_rules") ) {
				JSONArray manual_rules = new JSONArray();
				manual_rules.put(Common.getStringFromJson(data, "manual_rules"));
				payload.put("manual_rules", manual_rules);
			}

			JSONObject cookie = new JSONObject();
			JSONObject __U = new JSONObject();
			__U.put("uid", device_id);
			__U.put("user_name", Common.get_pref(context, R.id.username));
			cookie.put("__U",__U);
			JSONObject __auth = new JSONObject();
			__auth.put("user_name", Common.get_pref(context, R.id.username));
			__auth.put("authToken", Common.get_pref(context, R.id.authToken));
			__auth.put("cookieId", Common.get_pref(context, R.id.cookieId));
			__auth.put("MAC", Common.get_pref(context, R.id.MAC));
			__auth.put("zovi_cash", Common.get_pref(context, R.id.zovi_cash));
			cookie.put("__auth", __auth);
			// home_json must already hold abt; if not, getString throws here and the body goes out
			// without cookie and cookie_present.
			cookie.put("abt", Common.home_json.getString("abt"));
			cookie.put("__ztb", Payment.get_ztb(context));
			cookie.put("uid", device_id);
			payload.put("cookie_present", false);
			payload.put("cookie", cookie);
			
			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		ZLog.i("RULE_REQUEST", payload.toString());
		HTTPClient.put(context, Services.rules(context), payload, handler);
	}

}
