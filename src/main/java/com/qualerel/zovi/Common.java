/*
 * Static helpers plus two statics shared across screens. Preferences live in one private file
 * keyed by the resource entry name of an R.id, so get_pref and save_pref need real resource ids:
 * getResourceEntryName throws for any other int. The numeric getters parse those stored strings
 * and fall back to 0. get_home_json restores the cached config from the home_json preference on
 * demand and keeps it in the static field. The card helpers depend on each other: validate_cvv
 * asks card_type for the brand to choose the digit count.
 */
package com.qualerel.zovi;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by every screen: preferences, the cached home config, dialogs, the header,
 * input validation and card detection.
 */
public class Common {

	/** The home config (Splash stores it); get_home_json restores it after the process restarts. */
	public static JSONObject home_json;
	/** The side menu, built once by the first screen and moved into each screen after it. */
	public static LinearLayout menu_scroll_view;

	private static final String PREFS = "zovi";
	/**
	 * Indexed by month minus one in get_month.
	 */
	private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
			"Dec"};
	/**
	 * One shared generator for randInt.
	 */
	private static final Random random = new Random();

	/* ------------------------------------------ */
	/* PREFERENCES: keyed by the id's entry name, which stays the same across builds */

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void save_pref(Context context, int key, String value) {
		// commit() writes synchronously on the calling thread, so the value is stored before this
		// method returns.
		prefs(context).edit().putString(context.getResources().getResourceEntryName(key), value).commit();
	}

	/** "" when nothing is stored. */
	public static String get_pref(Context context, int key) {
		return prefs(context).getString(context.getResources().getResourceEntryName(key), "");
	}

	/** Never null: an empty object when no config was ever stored. */
	public static JSONObject get_home_json(Context context) {
		// The preference is read only while the field is null; once set, later changes to the
		// stored preference are not seen until home_json is cleared.
		if (home_json == null) {
			try {
				home_json = new JSONObject(get_pref(context, R.id.home_json));
			} catch (JSONException e) {
				// This fallback is not cached in home_json, so every later call tries the stored
				// preference again.
				return new JSONObject();
			}
		}
		return home_json;
	}

	public static int get_total_sessions(Context context) {
		// Stored as text; missing or malformed values count as 0.
		return parse_int(get_pref(context, R.id.total_sessions));
	}

	public static int get_page_views_session(Context context) {
		return parse_int(get_pref(context, R.id.page_views_session));
	}

	/** 0 when no inventory check was recorded. */
	public static long get_last_time_stamp_inventory(Context context) {
		try {
			return Long.parseLong(get_pref(context, R.id.last_time_stamp_inventory));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Shared by the int getters and get_month; a non-numeric string or one too large for an int
	 * gives 0.
	 */
	private static int parse_int(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/* ------------------------------------------ */
	/* UI */

	public static void show_toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void show_dialog(Context context, String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// A null or empty title leaves the dialog without a title.
		if (title != null && title.length() > 0)
			builder.setTitle(title);
		builder.show();
	}

	/**
	 * Each screen with the header calls this once its layout (which includes @layout/header) is
	 * set, before header_set_listeners: it counts the session's page views, sent in __ztb.
	 */
	public static void init_header(Activity activity, RelativeLayout container) {
		// Read, add one, write back: a stored "3" becomes "4", and with nothing stored the first
		// page view writes "1".
		save_pref(activity, R.id.page_views_session, String.valueOf(get_page_views_session(activity) + 1));
	}

	/** Throws when the device has no connected network. */
	public static void check_internet_connection(Context context) throws IOException {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, which counts as offline here.
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected())
			throw new IOException("No internet connection");
	}

	public static void setEditTextMaxLength(EditText editText, int max_length) {
		// Replaces any filters already set on the field with this single length filter.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max_length) });
	}

	/* ------------------------------------------ */
	/* JSON AND TEXT */

	/** The value as text, or "" when it is missing. */
	public static String getStringFromJson(JSONObject json, String key) {
		try {
			// getString also turns non-string values into text, so a number 5 comes back as "5"; a
			// missing key or a null json ends in the catch.
			return json.getString(key);
		} catch (Exception e) {
			return "";
		}
	}

	/** "01".."12" to "Jan".."Dec"; anything else comes back unchanged. */
	public static String get_month(String mm) {
		// Example: "03" parses to 3 and gives "Mar"; "13" and "x" (which parses to 0) fall outside
		// 1..12 and come back as passed.
		int month = parse_int(mm);
		return month >= 1 && month <= 12 ? MONTHS[month - 1] : mm;
	}

	/** A random int from min up to, not including, max. */
	public static int randInt(int min, int max) {
		// max must be greater than min or nextInt throws; randInt(1, 4) gives 1, 2 or 3.
		return min + random.nextInt(max - min);
	}

	/** The first device account that is an e-mail address, or "". */
	public static String get_default_email(Context context) {
		try {
			// A SecurityException, thrown when the app may not read accounts, is logged, and the
			// method falls through to "".
			for (android.accounts.Account account : AccountManager.get(context).getAccounts()) {
				if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches())
					return account.name;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return "";
	}

	/* ------------------------------------------ */
	/* VALIDATION */

	public static boolean validate_email(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean validate_pincode(String pincode) {
		// Exactly six digits; spaces or any other character fail.
		return pincode != null && pincode.matches("\\d{6}");
	}

	public static boolean validate_phone(String phone) {
		// Exactly ten digits, with no country code or separators.
		return phone != null && phone.matches("\\d{10}");
	}

	/** 12 to 19 digits that pass the Luhn check. */
	public static boolean validate_card(String card_no) {
		if (card_no == null || !card_no.matches("\\d{12,19}"))
			return false;
		int sum = 0;
		// Walks from the last digit leftward. Every second digit from the right is doubled, and 9
		// is subtracted when the result exceeds 9: a 7 becomes 14, then 5, which equals 1 + 4.
		for (int i = 0; i < card_no.length(); i++) {
			int digit = card_no.charAt(card_no.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9)
					digit -= 9;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	/** 4 digits for Amex, 3 for other cards; the type is read from the number's prefix only. */
	public static boolean validate_cvv(String card_no, String cvv) {
		// A null card_no gives card_type "", so three digits are required.
		return cvv != null && cvv.matches("AMEX".equals(card_type(card_no)) ? "\\d{4}" : "\\d{3}");
	}

	/**
	 * "VISA", "MASTER", "MAESTRO" or "AMEX" from the first two digits (masked numbers keep them),
	 * "" otherwise.
	 */
	public static String card_type(String card_no) {
		// Surrounding spaces are ignored, and anything may follow the first two digits, so a
		// masked "4111XXXX" still reads as VISA.
		if (card_no == null || !card_no.trim().matches("\\d\\d.*"))
			return "";
		int prefix = Integer.parseInt(card_no.trim().substring(0, 2));
		// The ranges do not overlap: 50 and 61-69 give MAESTRO, 51-55 MASTER, 40-49 VISA, 34 and
		// 37 AMEX. For example, "52…" gives MASTER, while "56…" or "60…" give "".
		if (prefix == 50 || (prefix > 60 && prefix < 70))
			return "MAESTRO";
		else if (prefix > 50 && prefix < 56)
			return "MASTER";
		else if (prefix >= 40 && prefix < 50)
			return "VISA";
		else if (prefix == 34 || prefix == 37)
			return "AMEX";
		return "";
	}
}
