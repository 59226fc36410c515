/*
 * Stand-in for the Crashlytics Android SDK (crash reporting). Crash reporting is not rebuilt:
 * start does nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }
}
