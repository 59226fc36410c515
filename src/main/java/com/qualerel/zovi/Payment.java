/*
 * Builds the JSON order payload for each payment method and hands it to the payment screen, or,
 * for cash on delivery, posts it to the server directly. Every pay_* method starts from
 * get_payment_json, which assembles shipping address, cart bag, order info and cookie data from
 * stored preferences. Each method then adds a "pay-info" object holding the success and fail URLs
 * from Services and a section specific to the method. Most methods pass the serialized payload to
 * PaymentActivity as the "payload" extra; pay_cod sends it to the cash-on-delivery endpoint and
 * relays the reply to the caller's handler. get_error_message turns server error codes into
 * user-facing text.
 */
package com.qualerel.zovi;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment {
	public static final String VISA = "VISA";
	public static final String MASTER = "MASTER";
	public static final String MAESTRO = "MAESTRO";
	public static final String AMEX = "AMEX";
	
	/**
	 * Copies eight card fields from data by exact key; a missing key makes getString throw, so the
	 * method returns false before any activity starts. A true result only means PaymentActivity
	 * was launched, not that the payment went through.
	 */
	public static Boolean pay_creditcard(Context context,JSONObject data){
		try{			
			// The base payload is built first, so an unreadable stored address or a malformed cart
			// item aborts here with false.
			JSONObject cc_json = Payment.get_payment_json(context, data);
			JSONObject pay_info = new JSONObject();
			JSONObject credit_card_info = new JSONObject();
			credit_card_info.put("card-type-id", data.getString("card-type-id"));
			credit_card_info.put("card-number", data.getString("card-number"));
			credit_card_info.put("name-on-card",data.getString("name-on-card"));			
			credit_card_info.put("expiry-month", data.getString("expiry-month"));
			credit_card_info.put("expiry-year", data.getString("expiry-year"));
			credit_card_info.put("cvv-code", data.getString("cvv-code"));
			credit_card_info.put("save-card", data.getString("save-card"));
			credit_card_info.put("is-saved-card", data.getString("is-saved-card"));
			
			pay_info.put("credit-card-info", credit_card_info);
			pay_info.put("app-fail-url",Services.pay_failure(context));
			pay_info.put("app-success-url",Services.pay_success(context));
			
			// Reads the caller's "billing_address" (underscore key); any exception, such as an
			// absent key or a non-object value, falls back to the stored default address. A
			// JSONException thrown by that fallback reaches the outer catch and the method returns
			// false.
			try{
				pay_info.put("billing-address", data.getJSONObject("billing_address"));
			}
			catch(Exception e){				
				pay_info.put("billing-address", Payment.get_billing_address(context));
			}
			cc_json.put("pay-info", pay_info);

			// PaymentActivity parses this string back into a JSONObject in its onCreate, so the
			// extra name "payload" must match on both sides.
			Intent intent = new Intent(context,PaymentActivity.class);
			intent.putExtra("payload", cc_json.toString());
			context.startActivity(intent);
		}
		catch(JSONException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Copies the saved-card keys across unchanged, except t1, t2 and t3, which are stored under
	 * tk1, tk2 and tk3. The CVV and save flags sit beside this detail object in the card section.
	 */
	public static Boolean pay_savedcard(Context context,JSONObject data){
		try{			
			JSONObject cc_json = Payment.get_payment_json(context, data);
			JSONObject pay_info = new JSONObject();
			JSONObject saved_card_detail = new JSONObject();
			
			// card info
			saved_card_detail.put("l", data.getString("l"));
			saved_card_detail.put("c", data.getString("c"));
			saved_card_detail.put("t", data.getString("t"));
			saved_card_detail.put("m", data.getString("m"));
			saved_card_detail.put("b", data.getString("b"));
			saved_card_detail.put("g", data.getString("g"));
			saved_card_detail.put("tk1", data.getString("t1"));
			saved_card_detail.put("tk2", data.getString("t2"));
			saved_card_detail.put("tk3", data.getString("t3"));
			
			// card holding info
			JSONObject credit_debit_card_info = new JSONObject();
			credit_debit_card_info.put("cvv-code", data.getString("cvv-code"));
			credit_debit_card_info.put("save-card", data.getString("save-card"));
			credit_debit_card_info.put("is-saved-card", data.getString("is-saved-card"));
			credit_debit_card_info.put("saved-card-detail", saved_card_detail);
			
			// placing card info according to card type
			if(data.getString("m").equalsIgnoreCase("CC")){
				pay_info.put("credit-card-info", credit_debit_card_info);
			}
			else{
				pay_info.put("debit-card-info", credit_debit_card_info);
			} 
			
			// success and failure urls
			pay_info.put("app-fail-url",Services.pay_failure(context));
			pay_info.put("app-success-url",Services.pay_success(context));
			
			try{
				pay_info.put("billing-address", data.getJSONObject("billing_address"));
			}
			catch(Exception e){				
				pay_info.put("billing-address", Payment.get_billing_address(context));
			}
			cc_json.put("pay-info", pay_info);
			Intent intent = new Intent(context,PaymentActivity.class);
			intent.putExtra("payload", cc_json.toString());
			context.startActivity(intent);
		}
		catch(JSONException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Sends only a bank id in an "atmd-info" section, with no billing address. Any Exception is
	 * caught without logging, so a missing or non-integer "bank-id" just returns false.
	 */
	public static Boolean pay_debitcard_named_banks(Context context,JSONObject data){
		try{
			JSONObject dc_json =Payment.get_payment_json(context, data);
			JSONObject pay_info = new JSONObject();
			pay_info.put("app-fail-url", Services.pay_failure(context));
			pay_info.put("app-success-url", Services.pay_success(context));

			JSONObject atmd_info = new JSONObject();
			atmd_info.put("bank-id", data.getInt("bank-id"));
			pay_info.put("atmd-info", atmd_info);

			dc_json.put("pay-info", pay_info);

			Intent intent = new Intent(context,PaymentActivity.class);
			intent.putExtra("payload", dc_json.toString());
			context.startActivity(intent);
		}
		catch(Exception e){
			return false;
		}

		return true;

	}

	/**
	 * Rebuilds the stored default address under hyphenated key names, using the same mapping as
	 * the shipping address in get_payment_json. It throws JSONException if the preference is not
	 * valid JSON or lacks any of the nine source keys. The country code is always "IN".
	 */
	private static JSONObject get_billing_address(Context context) throws JSONException {
		// billing address falls back to the default address
		JSONObject b_address = new JSONObject(Common.get_pref(context, R.id.default_address));
		JSONObject billing_address = new JSONObject();
		billing_address.put("pincode",b_address.getString("address_zip"));
		billing_address.put("recepient-name",b_address.getString("user_recepient_name"));
		billing_address.put("street", b_address.getString("address_street"));
		billing_address.put("area", b_address.getString("address_area"));
		billing_address.put("landmark", b_address.getString("address_landmarks"));
		billing_address.put("city-id", b_address.getString("city_id"));
		billing_address.put("city-name", b_address.getString("city_name"));
		billing_address.put("state-name", b_address.getString("state_name"));
		billing_address.put("phone", b_address.getString("phone_number"));
		billing_address.put("country_code", "IN");

		return billing_address;
	}

	/**
	 * Builds the same card fields as pay_creditcard under "debit-card-info". Unlike the credit and
	 * saved-card paths, it adds no billing address. On failure, success is set to false and the
	 * method falls through to the single return.
	 */
	public static Boolean pay_debitcard(Context context,JSONObject data){
		Boolean success = true;
		ZLog.i("LOGGGGGGGGGGGG Debit", "pay_debitcard");
		try{			
			JSONObject dc_json = Payment.get_payment_json(context, data);
			JSONObject pay_info = new JSONObject();
			JSONObject debit_card_info = new JSONObject();
			debit_card_info.put("card-type-id", data.getString("card-type-id"));
			debit_card_info.put("card-number", data.getString("card-number"));
			debit_card_info.put("name-on-card",data.getString("name-on-card"));			
			debit_card_info.put("expiry-month", data.getString("expiry-month"));
			debit_card_info.put("expiry-year", data.getString("expiry-year"));
			debit_card_info.put("cvv-code", data.getString("cvv-code"));
			
			debit_card_info.put("cvv-code", data.getString("cvv-code"));
			debit_card_info.put("is-saved-card", data.getString("is-saved-card"));
			debit_card_info.put("save-card", data.getString("save-card"));
			
			pay_info.put("debit-card-info", debit_card_info);
			pay_info.put("app-fail-url",Services.pay_failure(context));
			pay_info.put("app-success-url",Services.pay_success(context));
			dc_json.put("pay-info", pay_info);

			Intent intent = new Intent(context,PaymentActivity.class);
			intent.putExtra("payload", dc_json.toString());
			context.startActivity(intent);
		}
		catch(JSONException e){
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Reads "bank-id" as an int, so a value that can't be read as an integer throws JSONException
	 * and the method returns false.
	 */
	public static Boolean pay_netbanking(Context context,JSONObject data){
		try{			
			JSONObject nb_json = Payment.get_payment_json(context, data);
			JSONObject pay_info = new JSONObject();
			JSONObject netbank_info = new JSONObject();
			netbank_info.put("bank-id", data.getInt("bank-id"));
			pay_info.put("app-fail-url", Services.pay_failure(context));
			pay_info.put("app-success-url", Services.pay_success(context));						
			pay_info.put("nb-info", netbank_info);
			nb_json.put("pay-info", pay_info);

			Intent intent = new Intent(context,PaymentActivity.class);
			intent.putExtra("payload", nb_json.toString());
			context.startActivity(intent);
		}

		catch(JSONException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Takes nothing from data beyond what get_payment_json reads; the "ptmw-info" section holds
	 * only a constant entry.
	 */
	public static Boolean pay_paytm(Context context,JSONObject data){

		try{			
			JSONObject nb_json = Payment.get_payment_json(context, data);
			JSONObject pay_info = new JSONObject();
			JSONObject paytm_info = new JSONObject();
			paytm_info.put("pay-info", "ptmw-info");
			pay_info.put("app-fail-url", Services.pay_failure(context));
			pay_info.put("app-success-url", Services.pay_success(context));
			pay_info.put("ptmw-info", paytm_info);
			nb_json.put("pay-info", pay_info);

			Intent intent = new Intent(context,PaymentActivity.class);
			intent.putExtra("payload", nb_json.toString());
			context.startActivity(intent);
		}

		catch(JSONException e){
			e.printStackTrace();
			return false;
		}
		return true;	
	}

	/**
	 * Same shape as pay_paytm, but the constant entry sits in a "paum-info" section.
	 */
	public static Boolean pay_payu(Context context,JSONObject data){
		try{			
			JSONObject nb_json = Payment.get_payment_json(context, data);
			JSONObject pay_info = new JSONObject();
			JSONObject paytm_info = new JSONObject();
			paytm_info.put("pay-info", "paum-info");
			pay_info.put("app-fail-url", Services.pay_failure(context));
			pay_info.put("app-success-url", Services.pay_success(context));
			pay_info.put("paum-info", paytm_info);
			nb_json.put("pay-info", pay_info);

			Intent intent = new Intent(context,PaymentActivity.class);
			intent.putExtra("payload", nb_json.toString());
			context.startActivity(intent);
		}

		catch(JSONException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
	// cod payment system
	public static Boolean pay_cod(final Context context,JSONObject data,final JsonHttpResponseHandler handler){
		// Declared outside the try so the post below can use it; the post only runs if the payload
		// and cookie steps succeeded.
		JSONObject cod_json;
		try{							
			cod_json = Payment.get_payment_json(context, data);
			JSONObject pay_info = new JSONObject();
			pay_info.put("app-fail-url", Services.pay_failure(context));
			pay_info.put("app-success-url", Services.pay_success(context));						
			JSONObject cod_info = new JSONObject();
			cod_info.put("phone", data.getString("phone"));
			pay_info.put("cod-info", cod_info);
			cod_json.put("pay-info", pay_info);

			// The username cookie is set before the request is sent, so the post that follows can
			// carry it.
			HTTPClient.set_username_cookie(context,data.getString("username"));
		}
		catch(JSONException e){
			e.printStackTrace();
			return false;
		}
		ZLog.i("cod_billing","posting cod billing");
		// Each override calls the base handler, logs, then forwards the same arguments to the
		// caller's handler. Only the JSONObject success overload and the String failure overload
		// forward here.
		HTTPClient.post(context,Services.cod_billing(context),cod_json,new HTTPClient.JsonHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				ZLog.i("responseString",response.toString());
				handler.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ZLog.i("statusCode",String.valueOf(statusCode));
				ZLog.i("responseString",responseString);
				handler.onFailure(statusCode, headers,responseString,throwable);
			}

		});

		// Returns as soon as the request is queued; the outcome arrives later through handler.
		return true;
	}

	/**
	 * Reads the device id, default address, cart, tracker, user and auth preferences, plus
	 * Common.home_json, into one object. It throws JSONException if the address preference is
	 * unparseable or missing a key, if a cart item lacks sku, option or size, or if home_json has
	 * no "abt".
	 */
	private static JSONObject get_payment_json(Context context, JSONObject data)
			throws JSONException {
		JSONObject payment_json = new JSONObject();

		String device_id = Common.get_pref(context, R.id.device_id);

		// Fixed top-level fields: is-retry is always 0 and exclude_rules is always an empty array.
		payment_json.put("merchant-code", "QUALEREL");
		payment_json.put("is-retry", 0);
		payment_json.put("country", "IN");
		payment_json.put("exclude_rules", new JSONArray());

		/* Shipping Address */
		
		JSONObject address = new JSONObject(Common.get_pref(context, R.id.default_address));
		// Same key mapping as get_billing_address; the address object is reused below for the
		// optional shipping-address-id.
		JSONObject shipping_address = new JSONObject();
		shipping_address.put("pincode", address.getString("address_zip"));
		shipping_address.put("recepient-name", address.getString("user_recepient_name"));
		shipping_address.put("street", address.getString("address_street"));
		shipping_address.put("area", address.getString("address_area"));
		shipping_address.put("landmark", address.getString("address_landmarks"));
		shipping_address.put("city-id", address.getString("city_id"));
		shipping_address.put("city-name", address.getString("city_name"));
		shipping_address.put("state-name", address.getString("state_name"));
		shipping_address.put("phone", address.getString("phone_number"));
		shipping_address.put("country_code","IN");
		payment_json.put("shipping-address", shipping_address);

		/* Populating The Bag */
		JSONArray bag = new JSONArray();
		JSONArray cart = ShoppingCart.get_cart(context);
		JSONObject bag_item;
		// Each cart entry becomes its own bag line with quantity fixed at 1. For example, three
		// entries, even with the same sku, give three lines of quantity 1, and an empty cart gives
		// an empty bag.
		for (int i = 0; i < cart.length(); i++) {
			JSONObject item = cart.getJSONObject(i);
			bag_item = new JSONObject();
			bag_item.put("sku", item.getString("sku"));
			bag_item.put("quantity", 1);
			bag_item.put("option", item.getString("option"));
			bag_item.put("size", item.getString("size"));			
			bag.put(bag_item);
		}
		payment_json.put("bag", bag);

		/* Order Info */
		JSONObject order_info = new JSONObject();
		order_info.put("channel", context.getResources().getString(R.string.channel));
		order_info.put("misc_ccode1", "");
		order_info.put("campaign-code", "");
		order_info.put("approx-delivery-date", "");
		
		// add voucher code to list
		if (data.has("applied_coupon_code")) {
			JSONArray manual_coupons_applied = new JSONArray();
			manual_coupons_applied.put(data.getString("applied_coupon_code"));
			// The coupon is added only when data has "applied_coupon_code"; otherwise the order
			// info carries no coupon key.
			order_info.put("coupon-voucher-code", data.getString("applied_coupon_code"));
		}
		
		// The id is sent only when the stored address has one.
		if(address.has("id")){
			order_info.put("shipping-address-id", address.getString("id"));
		}
		
		// adding tracker to order info
		try {
			// Copies every tracker key into order_info as a string, so a tracker key such as
			// "channel" overwrites the value set above. Any failure, including an absent or
			// invalid preference, is swallowed; keys copied before the failure stay in place.
			JSONObject tracker = new JSONObject(Common.get_pref(context,R.id.tracker));			
			Iterator<String> keys = tracker.keys();
			while(keys.hasNext()){
				String key =keys.next();			
				order_info.put(key, tracker.getString(key));
			}

		} 
		catch (Exception e) {		
		}


		payment_json.put("order-info", order_info);

		/* Populating the Cookie Object */
		JSONObject cookie = new JSONObject();
		// Both cookie sections are filled straight from stored preferences; the username appears
		// in each.
		JSONObject __U = new JSONObject();
		__U.put("uid", device_id);
		__U.put("user_name", Common.get_pref(context, R.id.username));
		cookie.put("__U", __U);
		JSONObject __auth = new JSONObject();
		__auth.put("user_name", Common.get_pref(context, R.id.username));
		__auth.put("cookieId", Common.get_pref(context, R.id.cookieId));
		__auth.put("MAC", Common.get_pref(context, R.id.MAC));
		__auth.put("zovi_cash", Common.get_pref(context, R.id.zovi_cash));						
		__auth.put("authToken", Common.get_pref(context, R.id.authToken));

		cookie.put("__auth", __auth);
		// Reads the static Common.home_json, not a fresh copy, so it must be loaded before any
		// payment starts or getString throws.
		cookie.put("abt", Common.home_json.getString("abt"));
		cookie.put("__ztb", get_ztb(context));
		cookie.put("uid", device_id);
		payment_json.put("cookie_present", false);
		payment_json.put("cookie", cookie);

		return payment_json;
	}

	public static String get_ztb(Context context){
		String __ztb = Common.get_pref(context,R.id.__ztb);
		return __ztb;
	}

	/**
	 * Compares the code as a string against a fixed list; null or an unlisted code such as "42"
	 * leaves the generic default message.
	 */
	public static String get_error_message(String err_code) {
		
		String err_msg = "Oops! Something went wrong while trying to process your payment. Please check if all your details are correctly provided";
		JSONObject home_json = new JSONObject();
		try {

			if("0".equals(err_code)) {
				err_msg = "Something went wrong, call our customer care";
			} else if("1".equals(err_code)) {
				err_msg = "Payment failed. Please try again.";
			} else if("2".equals(err_code)) {
				err_msg = "Payment failed because of insuffient funds. Please use some alternate method.";
			} else if("3".equals(err_code)) {
				err_msg = "Please use HDFC Credit Card which has not been used earlier with this coupon or remove the coupon";
			} else if("4".equals(err_code)) {
				err_msg = "Please use ICICI Credit Card which has not been used earlier with this coupon or remove the coupon";
			} 
			
			else if("93".equals(err_code)) {
				err_msg = "We currently do not support the purchase of accessories.";
			} else if("94".equals(err_code)) {
				// For example, a minOrder of 500 gives "You must buy for atleast Rs. 500 to place
				// an order." If home_json lacks minOrder, the exception is caught before the
				// assignment, so the default message is returned.
				err_msg = "You must buy for atleast Rs. "+Common.home_json.getString("minOrder")+" to place an order.";
			} else if("95".equals(err_code)){
				err_msg = "This coupon is not valid for this order";
			} else if("96".equals(err_code)) {
				err_msg = "Voucher usage is not allowed for this order.";
			} else if("97".equals(err_code)) {
				err_msg = "Cash on delivery is not available. Please contact our customer care or use any of the pre-pay methods.";
			} else if("98".equals(err_code)) {
				err_msg = "Cash on delivery not applicable on this order.";
			} else if("99".equals(err_code)) {
				err_msg = "Zovi Cash not applicable on this order.";
			} else if("100".equals(err_code)) {
				err_msg = "While you were shopping, we sold out some items which you selected.";
			}
			
			else if("101".equals(err_code)) {
				err_msg = "Invalid Coupon.";
			} else if("102".equals(err_code)) {
				err_msg = "Invalid Coupon. Please connect with facebook to use this coupon.";
			} else if("103".equals(err_code)) {
				err_msg = "Invalid Coupon. This coupon is not valid with this payment method.";
			} else if("104".equals(err_code)) {
				err_msg = "Invalid Coupon. This coupon is not valid with this credit card.";
			} else if("105".equals(err_code)) {
				err_msg = "Invalid Coupon. This coupon is not valid with this credit card & EMI option.";
			} else if("106".equals(err_code)) {
				err_msg = "Invalid Coupon. This coupon is not valid with this debit card.";
			} else if("107".equals(err_code)) {
				err_msg = "Invalid Coupon. This coupon is not valid with this bank.";
			} else if("108".equals(err_code)) {
				err_msg = "Invalid Coupon. This coupon is not valid with this emi bank.";
			} else if("109".equals(err_code)) {
				err_msg = "The coupon applied is not allowed for this debit card bank";
			} else if("1101".equals(err_code)) {
				err_msg = "This coupon cannot be used to ship to this pincode";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		return err_msg;
	}

}
