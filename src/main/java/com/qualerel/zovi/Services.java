/*
 * Builds the endpoint and image URLs the app calls. Most builders walk a fixed key path in the
 * config JSON, read either from the static Common.home_json or from Common.get_home_json(context),
 * then append query parameters or fill a {{...}} placeholder. Entries under "urls" are used as
 * they are, while relative paths under "services" are prefixed with the "endpoints"/"site" value.
 * Each builder catches JSONException (some catch any Exception), logs a BROKEN_URL line through
 * ZLog and returns the empty string, so callers must treat "" as a missing endpoint. Only home()
 * and cookie_domain() depend on APP_MODE instead of the config.
 */
package com.qualerel.zovi;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services {

	/**
	 * Values for APP_MODE; only PRODUCTION is compared against, so DEVELOPMENT and any other value
	 * take the non-production branch.
	 */
	public static final int DEVELOPMENT = 1;
	public static final int PRODUCTION = 2;

	/**
	 * Mutable and read on every call to home() and cookie_domain(), so changing it switches both
	 * hosts at once for later calls.
	 */
	public static int APP_MODE = PRODUCTION;

	/**
	 * Any APP_MODE other than PRODUCTION selects the v4 host over plain http; this is where the
	 * config JSON read by the other builders is fetched from.
	 */
	public static String home(){
		//returns end point home url to fetch JSON file 
		String home = (
				(APP_MODE==PRODUCTION) ?
				"https://shop.example/config/android/v1"
				:
				"http://v4.shop.example/config/android/v1"
				);

		return home;
	}

	/**
	 * Gives the bare host matching the one home() picks for the same APP_MODE, so cookies line up
	 * with the config host.
	 */
	public static String cookie_domain(){
		//returns the cookie domain for the current app mode
		String home = (
				(APP_MODE==PRODUCTION) ?
				"shop.example"
				:
				"v4.shop.example"
				);

		return home;
	}

	/**
	 * Takes urls.catalog.option and appends "?code=" plus option_code with no URL encoding;
	 * context is not read.
	 */
	public static String inventory_for_option(Context context, String option_code){
		//returns end point url to check inventory of an option
		String service_url = "";

		try {
			JSONObject home_json = Common.home_json;
			service_url = home_json.getJSONObject("urls").getJSONObject("catalog").getString("option")+"?code="+option_code;

			ZLog.i("SERVICE_URL", "INVENTORY OPTION: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}

	/**
	 * Takes urls.order.inventory.url and appends sku_list and option_list as given, with an empty
	 * geo-location and add2bag fixed to true; e.g. skus "A" and option "B" give
	 * base?sku-list=A&option=B&geo-location=&add2bag=true.
	 */
	public static String inventory_for_sku(Context context, String sku_list, String option_list){
		//returns end point url to check inventory of SKUs
		String service_url = "";

		try {
			JSONObject home_json = Common.home_json;
			service_url = home_json.getJSONObject("urls").getJSONObject("order").getJSONObject("inventory").getString("url")+
					"?sku-list="+sku_list+
					"&option="+option_list+"&geo-location=&add2bag=true";

			ZLog.i("SERVICE_URL", "INVENTORY SKU: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}

	/**
	 * String.replace swaps every {{OPTION}} in the urls.data.option.common template, not just the
	 * first.
	 */
	public static String detail_json(Context context, String opt){
		//returns end point url to fetch option details
		String service_url = "";

		try {
			JSONObject home_json = Common.home_json;
			service_url = home_json.getJSONObject("urls").getJSONObject("data").getJSONObject("option").getString("common").replace("{{OPTION}}", opt);

			ZLog.i("SERVICE_URL", "DETAIL_URL: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}

	/**
	 * Builds base?tag=T&start=S&limit=L&spl=1&abt=X from urls.catalog.tag and the top-level abt
	 * value, then adds the filters. applied_sort is appended right after the abt value, so a
	 * non-empty sort needs its own leading "&". Example: tag "t", start 0, limit 20, abt "x",
	 * empty sort and filter {"k":["a","b"]} give base?tag=t&start=0&limit=20&spl=1&abt=x&k=a,b.
	 */
	public static String catalogue_json(Context context, String tag, int start, int limit, JSONObject filter, String applied_sort){
		//returns end point url to fetch a catalogue page with filters applied

		String service_url = "";

		// On a config failure this builder returns "" at once, so filters are never appended to an
		// empty base.
		try {
			service_url = Common.home_json.getJSONObject("urls").getJSONObject("catalog").getString("tag")+
					"?tag="+tag+
					"&start="+String.valueOf(start)+
					"&limit="+String.valueOf(limit)+
					"&spl=1&abt="+Common.home_json.getString("abt")+
					applied_sort;
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
			return "";
		}

		// Each filter key maps to an array and becomes "&key=v1,v2". A key whose value is not an
		// array is still added, with an empty value. An empty array chooses no values, so it adds
		// no filter (join needs at least one element).
		Iterator<String> keys = filter.keys();

		// Filters are added in the order filter.keys() yields them.
		while(keys.hasNext()) {
			String s_filter = keys.next();
			if(filter.optJSONArray(s_filter) != null && filter.optJSONArray(s_filter).length() == 0)
				continue;
			service_url = service_url + "&" + s_filter + "=";

			String applied_filters = "";
			try {
				// For a non-array value getJSONArray throws, and the catch leaves applied_filters
				// as "", which is how such a key ends with an empty value.
				applied_filters = join(filter.getJSONArray(s_filter), ",");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			service_url = service_url + applied_filters;

		}

		ZLog.i("SERVICE_URL", "CATALOGUE_URL: "+service_url);

		return service_url;
	}

	/**
	 * Appends each element followed by glue, then drops the final glue, e.g. ["a","b"] with ","
	 * gives "a,b," and then "a,b". An element that getString rejects is skipped along with its
	 * glue. For an empty array s stays "", and the substring call throws
	 * StringIndexOutOfBoundsException, so callers must skip or catch that case.
	 */
	private static String join(JSONArray j, String glue) {
		String s = "";

		for ( int i = 0; i < j.length(); i++ )
		{
			try {
				s += (j.getString(i) + glue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Removes only the trailing glue left by the last appended element.
		return s.substring(0, s.length()-glue.length());
	}




	/**
	 * Returns urls.user.login.url as it is; context is not read.
	 */
	public static String sign_in(Context context){
		//returns end point url to log-in
		String login = "";

		try {
			login = Common.home_json.getJSONObject("urls").getJSONObject("user").getJSONObject("login").getString("url");

			ZLog.i("SERVICE_URL", "SIGN IN: "+login);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return login;
	}


	/**
	 * Uses the same urls.user.basic.url as user_basic() with fixed getMyorders=true and
	 * tester=main parameters.
	 */
	public static String my_orders(Context context){
		//returns end point url to fetch the user's orders
		String my_orders = "";

		try {
			my_orders = Common.home_json.getJSONObject("urls").getJSONObject("user").getJSONObject("basic").getString("url")+
					"?getMyorders=true"+
					"&tester=main";

			ZLog.i("SERVICE_URL", "MY_ORDERS: "+my_orders);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return my_orders;
	}

	/**
	 * Reads urls.user.address.url, unlike address_services(), which builds a site-prefixed path
	 * from services.user.address.
	 */
	public static String my_addresses(Context context){
		//returns end point url to fetch the user's addresses
		String my_addresses = "";

		try {
			my_addresses = Common.home_json.getJSONObject("urls").getJSONObject("user").getJSONObject("address").getString("url");

			ZLog.i("SERVICE_URL", "MY_ADDRESSES: "+my_addresses);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return my_addresses;
	}

	/**
	 * Returns urls.analytics.metrics.url unchanged.
	 */
	public static String Matrix_Count(Context context){
		// To pass Matrix Count 
		String Matrix_url = "";

		try {
			Matrix_url = Common.home_json.getJSONObject("urls").getJSONObject("analytics").getJSONObject("metrics").getString("url");
			ZLog.i("SERVICE_URL", "Matrix_count: "+Matrix_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return Matrix_url;
	}

	/**
	 * Prefixes services.user.password.url with a fixed https host whatever APP_MODE is, instead of
	 * the endpoints.site value.
	 */
	public static String forgot_password(Context context){
		//returns end point url to reset the password
		String forgot_password = "";

		try {
			forgot_password = "https://shop.example"+Common.home_json.getJSONObject("services").getJSONObject("user").getJSONObject("password").getString("url");
			ZLog.i("SERVICE_URL", "MY_ADDRESSES: "+forgot_password);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return forgot_password;
	}

	/**
	 * Returns urls.user.signup.url unchanged.
	 */
	public static String sign_up(Context context){
		//returns end point url to sign-up
		String sign_up = "";

		try {
			sign_up = Common.home_json.getJSONObject("urls").getJSONObject("user").getJSONObject("signup").getString("url");

			ZLog.i("SERVICE_URL", "SIGN UP: "+sign_up);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return sign_up;
	}

	/**
	 * Every {{TAG}} in the urls.data.tag.common template is replaced with tag.
	 */
	public static String tag_info(Context context, String tag){
		//returns end point url to get tag info 
		String tag_info = "";

		try {
			tag_info = Common.home_json.getJSONObject("urls").getJSONObject("data").getJSONObject("tag").getString("common").replace("{{TAG}}", tag);

			ZLog.i("SERVICE_URL", "TAG INFO: "+tag_info);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return tag_info;
	}

	/**
	 * Builds cdn/prefix/opt/i_c.jpg from the first entry of cdns.catalog and prefixes.option, e.g.
	 * cdn "C", prefix "P", opt "9", i "2" give C/P/9/2_c.jpg. An empty cdns.catalog array makes
	 * getString(0) throw, and the method returns "".
	 */
	public static String get_catalogue_img_url(String opt, String i) {
		String img_url = "";

		try {
			img_url = Common.home_json.getJSONObject("cdns").getJSONArray("catalog").getString(0)+"/"+Common.home_json.getJSONObject("prefixes").getString("option")+"/"+opt+"/"+i+"_c.jpg";

			ZLog.i("SERVICE_URL","CATALOGUE IMAGE: "+img_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return img_url;
	}

	/**
	 * No "/" is put between the prefix and opt_i, so opt_i must carry its own leading slash,
	 * folder and file name.
	 */
	public static String get_search_img_url(String opt_i) {
		String img_url = "";

		try {
			img_url = Common.home_json.getJSONObject("cdns").getJSONArray("catalog").getString(0)+"/"+Common.home_json.getJSONObject("prefixes").getString("option")+opt_i;
			ZLog.i("SERVICE_URL","CATALOGUE IMAGE: "+img_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return img_url;
	}

	/**
	 * Same layout as the catalogue image, with the _d.jpg suffix.
	 */
	public static String get_detail_img_url(String opt, String i) {
		String img_url = "";

		try {
			img_url = Common.home_json.getJSONObject("cdns").getJSONArray("catalog").getString(0)+"/"+Common.home_json.getJSONObject("prefixes").getString("option")+"/"+opt+"/"+i+"_d.jpg";
			ZLog.i("SERVICE_URL","DETAIL IMAGE: "+img_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return img_url;
	}

	/**
	 * Same layout as the catalogue image, with the _z.jpg suffix.
	 */
	public static String get_zoom_img_url(String opt, String i) {
		String img_url = "";

		try {
			img_url = Common.home_json.getJSONObject("cdns").getJSONArray("catalog").getString(0)+"/"+Common.home_json.getJSONObject("prefixes").getString("option")+"/"+opt+"/"+i+"_z.jpg";
			ZLog.i("SERVICE_URL","ZOOM IMAGE: "+img_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return img_url;
	}

	/**
	 * Same layout with the _t.jpg suffix; the int index is turned into text by string
	 * concatenation.
	 */
	public static String get_thumb_img_url(String opt, int i) {
		String img_url = "";

		try {
			img_url = Common.home_json.getJSONObject("cdns").getJSONArray("catalog").getString(0)+"/"+Common.home_json.getJSONObject("prefixes").getString("option")+"/"+opt+"/"+i+"_t.jpg";
			ZLog.i("SERVICE_URL","THUMB IMAGE: "+img_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return img_url;
	}

	/**
	 * Joins endpoints.site, services.dms.pincode.url and pincode with no separator, so the service
	 * path must end where the pincode begins.
	 */
	public static String pincode(String pincode){
		String pincode_url = "";

		try {
			pincode_url = Common.home_json.getJSONObject("endpoints").getString("site")+Common.home_json.getJSONObject("services").getJSONObject("dms").getJSONObject("pincode").getString("url")+pincode;
			ZLog.i("SERVICE_URL","PINCODE: "+pincode_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return pincode_url;
	}

	/**
	 * Calls Common.get_home_json(context) twice, once for the site and once for the path, and
	 * concatenates the two results.
	 */
	public static String address_services(Context context){
		String service_url = "";

		try {
			service_url = Common.get_home_json(context).getJSONObject("endpoints").getString("site")+Common.get_home_json(context).getJSONObject("services").getJSONObject("user").getJSONObject("address").getString("url");
			ZLog.i("SERVICE_URL","ADDRESS SERVICES: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}

	/**
	 * Reads urls.static.terms through get_home_json instead of the static field.
	 */
	public static String terms_conditions(Context context){
		String service_url = "";

		try {
			service_url = Common.get_home_json(context).getJSONObject("urls").getJSONObject("static").getString("terms");
			ZLog.i("SERVICE_URL","T&C: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}

	/**
	 * Reads urls.static.privacy through get_home_json instead of the static field.
	 */
	public static String privacy_policy(Context context){
		String service_url = "";

		try {
			service_url = Common.get_home_json(context).getJSONObject("urls").getJSONObject("static").getString("privacy");
			ZLog.i("SERVICE_URL","PRIVACY POLICY: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}

	/**
	 * Returns urls.order.rules.url unchanged.
	 */
	public static String rules(Context context){
		String service_url = "";

		try {
			service_url = Common.home_json.getJSONObject("urls").getJSONObject("order").getJSONObject("rules").getString("url");
			ZLog.i("SERVICE_URL","RULES: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}

	/**
	 * Returns urls.pay.netBanks.url unchanged.
	 */
	public static String netbanking_banks(Context context){
		String service_url = "";

		try {
			service_url = Common.home_json.getJSONObject("urls").getJSONObject("pay").getJSONObject("netBanks").getString("url");
			ZLog.i("SERVICE_URL","NETBANKING: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}

	/**
	 * Catches any Exception, so a runtime failure while reading the config also yields "", not
	 * only a JSON error.
	 */
	public static String saved_cards(Context context){
		String service_url = "";

		try {
			service_url = Common.home_json.getJSONObject("urls").getJSONObject("user").getJSONObject("savedCard").getString("url");
			ZLog.i("SERVICE_URL","SAVED CARDS: "+service_url);
		} catch (Exception e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}

	/**
	 * Joins endpoints.site with services.pay.billing.url; billing() reads services.pay.pay
	 * instead.
	 */
	public static String pay(Context context){
		String service_url = "";

		try {
			service_url = Common.get_home_json(context).getJSONObject("endpoints").getString("site")+Common.get_home_json(context).getJSONObject("services").getJSONObject("pay").getJSONObject("billing").getString("url");
			ZLog.i("SERVICE_URL","PAY: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}

	/**
	 * Reads urls.pay.mbilling.url, a full URL with no site prefix.
	 */
	public static String cod_billing(Context context){
		String service_url = "";

		try {
			service_url = Common.home_json.getJSONObject("urls").getJSONObject("pay").getJSONObject("mbilling").getString("url");
			ZLog.i("SERVICE_URL","COD BILLING: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}

	/**
	 * Returns urls.pay.android.url unchanged.
	 */
	public static String android_pay(Context context){
		String service_url = "";

		try {
			service_url = Common.home_json.getJSONObject("urls").getJSONObject("pay").getJSONObject("android").getString("url");
			ZLog.i("SERVICE_URL","ANDROID PAY: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}


	/**
	 * Joins endpoints.site with services.order.success.url.
	 */
	public static String pay_success(Context context){
		String service_url = "";

		try {
			service_url = Common.get_home_json(context).getJSONObject("endpoints").getString("site")+Common.get_home_json(context).getJSONObject("services").getJSONObject("order").getJSONObject("success").getString("url");
			ZLog.i("SERVICE_URL","PAY SUCCESS: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}

	/**
	 * Joins endpoints.site with services.order.fail.url.
	 */
	public static String pay_failure(Context context){
		String service_url = "";

		try {
			service_url = Common.get_home_json(context).getJSONObject("endpoints").getString("site")+Common.get_home_json(context).getJSONObject("services").getJSONObject("order").getJSONObject("fail").getString("url");
			ZLog.i("SERVICE_URL","PAY FAILURE: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}


	/**
	 * Joins endpoints.site with services.pay.pay.url.
	 */
	public static String billing(Context context){
		String service_url = "";

		try {
			service_url = Common.get_home_json(context).getJSONObject("endpoints").getString("site")+Common.get_home_json(context).getJSONObject("services").getJSONObject("pay").getJSONObject("pay").getString("url");
			ZLog.i("SERVICE_URL","BILLING: "+service_url);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return service_url;
	}



	/**
	 * Appends option_code, default_tag and the abt value joined by "_" to the site-prefixed reco
	 * path, e.g. "9", "t", "x" give site+path+9_t_x; a missing abt key makes the whole result "".
	 */
	public static String option_recommendations(Context context, String option_code, String default_tag){
		String reco = "";

		try {
			reco = Common.get_home_json(context).getJSONObject("endpoints").getString("site")+Common.get_home_json(context).getJSONObject("services").getJSONObject("option").getJSONObject("reco").getString("url")+option_code+"_"+default_tag+"_"+Common.get_home_json(context).getString("abt");
			ZLog.i("SERVICE_URL","OPTION RECOMMENDATIONS: "+reco);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return reco;
	}

	/**
	 * services.apn.register is used without a site prefix, with every {{PROFILE}} replaced by
	 * profile.
	 */
	public static String apn(Context context, String profile){
		String apn = "";

		try {
			apn = Common.get_home_json(context).getJSONObject("services").getJSONObject("apn").getString("register").replace("{{PROFILE}}", profile);
			ZLog.i("SERVICE_URL","APN: "+apn);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return apn;
	}



	/**
	 * Joins endpoints.site with services.search.url.
	 */
	public static String search(Context context, String q, int start, int rows){
		String search = "";

		try {
			search = Common.get_home_json(context).getJSONObject("endpoints").getString("site")+Common.get_home_json(context).getJSONObject("services").getJSONObject("search").getString("url");
			ZLog.i("SERVICE_URL","SEARCH: "+search);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return search;
	}

	/**
	 * Returns services.trace.log and catches any Exception, so any failure while reading the
	 * config gives "".
	 */
	public static String trace(Context context){
		String trace = "";

		try {
			trace = Common.get_home_json(context).getJSONObject("services").getJSONObject("trace").getString("log");
			ZLog.i("SERVICE_URL","TRACE: "+trace);
		} catch (Exception e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return trace;
	}

	/**
	 * Joins endpoints.site with services.order.order.url.
	 */
	public static String order(Context context){
		String order = "";

		try {
			order = Common.get_home_json(context).getJSONObject("endpoints").getString("site")+Common.get_home_json(context).getJSONObject("services").getJSONObject("order").getJSONObject("order").getString("url");
			ZLog.i("SERVICE_URL","ORDER HISTORY: "+order);
		} catch (JSONException e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return order;
	}

	/**
	 * Returns urls.user.bank.url unchanged; it reads the static config and takes no Context.
	 */
	public static String bank(){
		String url = "";

		try {
			url = Common.home_json.getJSONObject("urls").getJSONObject("user").getJSONObject("bank").getString("url");
			ZLog.i("SERVICE_URL","BANK: "+url);
		} catch (Exception e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Appends ?oid=<oid>&action=refund_ac to urls.order.refundCheck.url. The catch resets url so a
	 * half-built value is never returned.
	 */
	public static String refundCheck(String oid){
		String url = "";

		try {
			url = Common.home_json.getJSONObject("urls").getJSONObject("order").getJSONObject("refundCheck").getString("url");
			url = url+"?oid="+oid;
			url = url+"&action=refund_ac";
			ZLog.i("SERVICE_URL","REFUND_CHECK: "+url);
		} catch (Exception e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
			url = "";
		}

		return url;
	}

	/**
	 * Returns urls.order.editOrder.url unchanged.
	 */
	public static String editOrder(){
		String url = "";

		try {
			url = Common.home_json.getJSONObject("urls").getJSONObject("order").getJSONObject("editOrder").getString("url");
			ZLog.i("SERVICE_URL","EDIT_ORDER: "+url);
		} catch (Exception e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Appends the options joined by "," as the option parameter. An empty array makes join throw,
	 * and the Exception catch then returns "".
	 */
	public static String optionDetails(JSONArray options){
		String url = "";

		try {
			url = Common.home_json.getJSONObject("urls").getJSONObject("order").getJSONObject("optionDetails").getString("url");
			url = url+"?option="+join(options, ",");
			ZLog.i("SERVICE_URL","EDIT_ORDER: "+url);
		} catch (Exception e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
			url = "";
		}

		return url;
	}

	/**
	 * Every {{SIZECHART}} in urls.data.sizechart is replaced with opt.
	 */
	public static String size_chart(String opt){
		String url = "";

		try {
			url = Common.home_json.getJSONObject("urls").getJSONObject("data").getString("sizechart").replace("{{SIZECHART}}", opt);
			ZLog.i("SERVICE_URL","SIZE_CHART: "+url);
		} catch (Exception e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Returns urls.user.wishlist.url unchanged.
	 */
	public static String wishlist(){
		String url = "";

		try {
			url = Common.home_json.getJSONObject("urls").getJSONObject("user").getJSONObject("wishlist").getString("url");
			ZLog.i("SERVICE_URL","WISH_LIST: "+url);
		} catch (Exception e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Returns the same urls.user.basic.url that my_orders() extends with query parameters.
	 */
	public static String user_basic(){
		String url = "";

		try {
			url = Common.home_json.getJSONObject("urls").getJSONObject("user").getJSONObject("basic").getString("url");
			ZLog.i("SERVICE_URL","USER_BASIC: "+url);
		} catch (Exception e) {
			ZLog.i("SERVICE_URL", "BROKEN_URL: ");
			e.printStackTrace();
		}

		return url;
	}
}
