/*
 * Starts the SDK's screens from an app's activity. The growth-hack type travels to
 * GrowthHackActivity as its enum name in an intent extra.
 */
package com.cyveria;

import android.app.Activity;
import android.content.Intent;

import com.cyveria.android.AVEnums;
import com.cyveria.wom.GrowthHackActivity;

/** The SDK's screens. */
public final class CyveriaUI {

    /**
     * Opens the growth hack's own screen, which asks the SDK for the campaign and shows it when it
     * is ready; the calling activity may finish at once.
     */
    public static void showGrowthHack(Activity activity, AVEnums.GH growthHack) {
        // No intent flags are added, so the screen opens in the caller's task.
        activity.startActivity(new Intent(activity, GrowthHackActivity.class).putExtra(GrowthHackActivity.EXTRA_GROWTH_HACK, growthHack.name()));
    }
}
