/*
 * Immutable holder for one share target. The constructor fills every field once, and
 * ItemComparator sorts these holders by order.
 */
package com.cyveria.wom;

import android.graphics.drawable.Drawable;

/** One app to share with: its icon and name, and the activity that receives the share. */
public class Items {
    public final Drawable icon;
    public final String appname, packagename, activityName;
    /** The app's place among the campaign's networks; 1000 for other apps. */
    public final int order;
    public final int textColor;

    /**
     * Stores each argument as given; nothing here checks for null.
     */
    public Items(Drawable icon, String appname, String packagename, String activityName, int order, int textColor) {
        this.icon = icon;
        this.appname = appname;
        this.packagename = packagename;
        this.activityName = activityName;
        this.order = order;
        this.textColor = textColor;
    }
}
