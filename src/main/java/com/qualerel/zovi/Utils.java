package com.qualerel.zovi;

/**
 * The category chosen in a catalogue's sub-menu. It is the value that Account keeps (and that the
 * detail screen shows), so it is stored there.
 */
public class Utils {

	public static void setSelected_cat(String selected_cat) {
		Account.setSlected_cat(selected_cat);
	}
}
