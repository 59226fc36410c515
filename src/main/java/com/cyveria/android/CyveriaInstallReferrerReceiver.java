/*
 * Broadcast receiver that trims the intent's "referrer" extra and saves it in UserPrefs as the
 * stats id. A missing or empty extra is skipped, and any exception is swallowed.
 */
package com.cyveria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class CyveriaInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!TextUtils.isEmpty(intent.getStringExtra("referrer"))) {
                new UserPrefs(context).setStatsId(intent.getStringExtra("referrer").trim());
            }
        } catch (Exception e) {
            //Do Nothing
        }
    }
}
