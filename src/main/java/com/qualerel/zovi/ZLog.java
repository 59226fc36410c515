/*
 * Passes info-level messages to Android's Log.i with the tag and text unchanged.
 */
package com.qualerel.zovi;

import android.util.Log;

public class ZLog {
	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
