/*
 * Every public method passes a fixed event name and alternating key and value arguments to event.
 * The returned map always holds "page" plus those pairs, whether or not the push succeeded, so
 * callers can reuse it.
 */
package com.qualerel.zovi;

import android.content.Context;

import com.wizrocket.android.sdk.WizRocketAPI;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Builds the analytics map of each user action (the page code plus the action's values), pushes it
 * to WizRocket under the action's name and returns it, so the screen can push it again under its
 * page code. A null WizRocket instance or an SDK failure only skips the push.
 */
public class EventsLogger {

	/**
	 * pairs alternate key then value, and each key must be a String or the cast throws
	 * ClassCastException. An odd trailing element is ignored: ("tag", "x", "start") puts only tag.
	 * Because page is put first, a pair keyed "page" would overwrite the page code.
	 */
	private static HashMap<String, Object> event(String page, WizRocketAPI wr, String name, Object... pairs) {
		HashMap<String, Object> evtActions = new HashMap<String, Object>();
		evtActions.put("page", page);
		for (int i = 0; i + 1 < pairs.length; i += 2)
			evtActions.put((String) pairs[i], pairs[i + 1]);
		if (wr != null) {
			try {
				wr.event.push(name, evtActions);
			} catch (Exception e) {
				// A failing push is only logged; the map is still returned below.
				e.printStackTrace();
			}
		}
		return evtActions;
	}

	public static HashMap<String, Object> load(Context context, String page, WizRocketAPI wr) {
		return event(page, wr, "Page Load");
	}

	public static HashMap<String, Object> load(Context context, String page, String tag, WizRocketAPI wr) {
		return event(page, wr, "Page Load", "tag", tag);
	}

	public static HashMap<String, Object> sort_catalogue(Context context, String page, String tag, int start, int limit,
			String applied_sort, WizRocketAPI wr) {
		// start and limit go in as boxed Integers, not text.
		return event(page, wr, "Sort Catalogue", "tag", tag, "start", start, "limit", limit, "sort", applied_sort);
	}

	public static HashMap<String, Object> filter_catalogue(Context context, String page, String tag, int start,
			int limit, JSONObject applied_filters, WizRocketAPI wr) {
		// The filters are stored as their JSON text; String.valueOf turns a null object into
		// "null".
		return event(page, wr, "Filter Catalogue", "tag", tag, "start", start, "limit", limit, "filters",
				String.valueOf(applied_filters));
	}

	public static HashMap<String, Object> scroll_catalogue(Context context, String page, String tag, int start,
			int limit, WizRocketAPI wr) {
		return event(page, wr, "Scroll Catalogue", "tag", tag, "start", start, "limit", limit);
	}

	public static HashMap<String, Object> addToCart(Context context, String page, String sku, String size,
			String option, String mrp, String default_tag, WizRocketAPI wr) {
		// default_tag goes under the key tag, the same key the catalogue events use.
		return event(page, wr, "Add To Cart", "sku", sku, "size", size, "option", option, "mrp", mrp, "tag",
				default_tag);
	}

	public static HashMap<String, Object> delCart(Context context, String page, String sku, String size, String option,
			String mrp, WizRocketAPI wr) {
		return event(page, wr, "Remove From Cart", "sku", sku, "size", size, "option", option, "mrp", mrp);
	}

	public static HashMap<String, Object> wishList(Context context, String page, String sku, String avl,
			String option, String mrp, WizRocketAPI wr) {
		return event(page, wr, "Add To Wishlist", "sku", sku, "avl", avl, "option", option, "mrp", mrp);
	}

	public static HashMap<String, Object> login(Context context, String page, String username, WizRocketAPI wr) {
		return event(page, wr, "Login", "username", username);
	}

	public static HashMap<String, Object> guest(Context context, String page, String username, WizRocketAPI wr) {
		return event(page, wr, "Guest Checkout", "username", username);
	}

	public static HashMap<String, Object> AddressChanged(Context context, String page, String pincode,
			WizRocketAPI wr) {
		return event(page, wr, "Address Changed", "pincode", pincode);
	}

	public static HashMap<String, Object> AddressAdded(Context context, String page, String pincode, WizRocketAPI wr) {
		return event(page, wr, "Address Added", "pincode", pincode);
	}

	public static HashMap<String, Object> couponApplied(Context context, String page, String coupon_code,
			WizRocketAPI wr) {
		// Stored under the key coupon.
		return event(page, wr, "Coupon Applied", "coupon", coupon_code);
	}

	public static HashMap<String, Object> PayMode(Context context, String page, String mode, WizRocketAPI wr) {
		return event(page, wr, "Pay Mode", "mode", mode);
	}

	public static HashMap<String, Object> search(Context context, String page, String query, WizRocketAPI wr) {
		return event(page, wr, "Search", "query", query);
	}
}
