/*
 * Static helpers for the SDK tests. start brings up a fresh service and clears the SDK's static
 * state. installShareApps registers activities that accept text shares in Robolectric's package
 * manager. text, targets and tap read and drive GrowthHackActivity's views. start must run before
 * a test's first SDK call; otherwise init could reuse a session, campaign or listener left by the
 * previous test.
 */
package com.cyveria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;
import android.widget.TextView;

import com.cyveria.R;
import com.cyveria.wom.Items;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import com.qualerel.zovi.StandIns;

import standin.cyveria.CyveriaStandIn;

/** Test helpers: the referral service's stand-in for the SDK, share apps, the screen's parts. */
public final class ReferralRun {

    /** Starts the stand-in and points the SDK at it, as a fresh install on a device would be. */
    public static CyveriaStandIn start() throws Exception {
        CyveriaStandIn service = CyveriaStandIn.start();
        StandIns.pointReferral(service);
        // The SDK keeps its session in statics, which outlive the application of an earlier test.
        Field prefs = CyveriaCore.class.getDeclaredField("sessionStore");
        prefs.setAccessible(true);
        prefs.set(null, null);
        CampaignHolder.campaign = null;
        CampaignHolder.setSocialActions(null);
        ApiClient.campaignsFetched = false;
        CampaignManager.isInitialized = false;
        CyveriaAPI.WOM_CampaignImage = null;
        CyveriaAPI.growthHackReadyListner = null;
        CyveriaCore.fallbackListener = CyveriaCore.launchListener = null;
        CyveriaCore.currentActivity = null;
        return service;
    }

    /** Installs apps that take a text share. */
    public static void installShareApps(String... packages) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : packages) {
            // Each package gets one activity named package + ".Share" with an ACTION_SEND filter
            // for text/plain, so a query for plain-text sends finds it.
            ComponentName share = new ComponentName(pkg, pkg + ".Share");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The packages of the share targets that the screen's grid shows. */
    public static List<String> targets(Activity screen) {
        GridView grid = screen.findViewById(R.id.cyveria_gridView);
        List<String> packages = new ArrayList<>();
        // Reads each adapter item as Items and collects its packagename. A grid without an adapter
        // yields an empty list, which lets callers poll before the screen has loaded.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) packages.add(((Items) grid.getAdapter().getItem(i)).packagename);
        return packages;
    }

    public static void tap(Activity screen, int position) {
        GridView grid = screen.findViewById(R.id.cyveria_gridView);
        // performItemClick needs a view, so one is built through the adapter for that position,
        // and the position also serves as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }
}
