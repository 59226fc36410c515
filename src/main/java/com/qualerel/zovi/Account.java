/*
 * Keeps the sign-in state in app preferences through Common.save_pref and get_pref, keyed by
 * resource ids, and sets the auth cookie through HTTPClient. signed_in stores the URL-encoded JSON
 * as the cookie and marks the user signed in. logout clears elite status, closes an open Facebook
 * session, empties the cookie and stored session keys, and shows a toast. is_signed_in and
 * show_hide_menu both read the same signed_in flag.
 */
package com.qualerel.zovi;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.facebook.Session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Account {
	public static String slected_cat;
	public static String cod_resposne;
	public static void signed_in(Context ctx, String username, JSONObject obj){
		try {
			// An encoding failure skips the cookie but the user is still marked signed in below.
			String encodedObj = URLEncoder.encode(obj.toString(), "utf-8");
			HTTPClient.set_auth_cookie(ctx, encodedObj);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Common.save_pref(ctx, R.id.username, username);
		Common.save_pref(ctx, R.id.signed_in, "true");
	}
	
	public static void logout(Context ctx){
		setElite_member(ctx, false);
		Session session = Session.getActiveSession();
		if(session!=null && session.isOpened()){
			session.closeAndClearTokenInformation();
		}
		Common.save_pref(ctx, R.id.username, "");
		Common.save_pref(ctx, R.id.signed_in, "false");
		Common.save_pref(ctx, R.id.elite, String.valueOf(false));
		HTTPClient.set_auth_cookie(ctx, "");
		// set_auth_cookie saves no session prefs for an empty cookie, so they are emptied here.
		for (int key : new int[] {R.id.authToken, R.id.cookieId, R.id.MAC, R.id.zovi_cash}) Common.save_pref(ctx, key, "");
		Common.show_toast(ctx, "You have been signed out successfully");
	}
	
	public static Boolean is_signed_in(Context ctx){
		// Only the exact string "true" counts, so a missing pref or "TRUE" reads as signed out.
		ZLog.i("IS_SIGNED_IN", String.valueOf("true".equals(Common.get_pref(ctx, R.id.signed_in))));
		return "true".equals(Common.get_pref(ctx, R.id.signed_in));
	}
	
	public static Boolean getElite_member(Context ctx) {
		Boolean elite_member=false;
		try{
			// Boolean.valueOf is true only for "true" in any case; an empty or missing value gives
			// false.
			elite_member = Boolean.valueOf( Common.get_pref(ctx, R.id.elite) );
		}catch(Exception e){}
		
		return  elite_member;
	}

	public static void setElite_member(Context ctx, Boolean elite_member) {
		Common.save_pref(ctx, R.id.elite, String.valueOf(elite_member));
	}

	/**
	 * The popup's menu must contain both the login and logout items, since findItem returns null
	 * for a missing item and the next call would throw.
	 */
	public static PopupMenu show_hide_menu(Context ctx, PopupMenu popup){
		if(is_signed_in(ctx) ){
			MenuItem login_item = popup.getMenu().findItem(R.id.login);
			login_item.setVisible(false);
		} else {
			MenuItem logout_item = popup.getMenu().findItem(R.id.logout);
			logout_item.setVisible(false);
		}
		
		return popup;
	}

	public static String getSlected_cat() {
		return slected_cat;
	}

	public static void setSlected_cat(String slected_cat) {
		Account.slected_cat = slected_cat;
	}

	public static String getCod_resposne() {
		return cod_resposne;
	}

	public static void setCod_resposne(String cod_resposne) {
		Account.cod_resposne = cod_resposne;
	}
	
}
