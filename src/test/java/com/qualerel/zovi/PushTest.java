/*
 * Drives the app's push handling under Robolectric against the shop from StandIns.start(). Two
 * tests start the app and check what reaches the shop's /apn/ route. Two feed a GCM message
 * through push() and inspect the notification that results. push() chains the broadcast, the
 * service it starts and the NotificationManager shadow, so each message test needs the receiver to
 * start GcmIntentService and exactly one notification to be posted. Registration state sits in the
 * SharedPreferences file named SplashActivity, under SplashActivity.PROPERTY_REG_ID and
 * "appVersion", and the tests read or seed it directly.
 */
package com.qualerel.zovi;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.http.Request;
import standin.shop.PushRoutes;
import standin.shop.ShopStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: GCM registration at start (E26) and messages whose notification opens a screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Set again before each test, so its recorded requests and config hold only what this test
     * caused.
     */
    private ShopStandIn shop;
    private Application app;

    @Before
    public void setUp() {
        shop = StandIns.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void registrationAtStartSendsTheIdWithTheLocationToTheShop() throws Exception {
        // The permission is granted and a fix simulated before launch, so the registration can
        // carry a position; the lat and long checks below expect exactly 12.9 and 77.6, within
        // 1e-9.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9);
        fix.setLongitude(77.6);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        StandIns.launchMain();
        StandIns.follow(HomeActivity.class, 60000);
        // Reaching HomeActivity does not mean the registration has arrived, so the test polls the
        // recorded registrations for up to 60000 ms.
        assertTrue(StandIns.idleUntil(() -> !PushRoutes.registrations().isEmpty(), 60000));
        JSONObject reg = PushRoutes.registrations().get(0);
        // The posted fields must equal what the app itself stored under R.id.reg_id and
        // R.id.__ztb.
        assertEquals(Common.get_pref(app, R.id.reg_id), reg.getString("regid"));
        assertEquals(Common.get_pref(app, R.id.__ztb), reg.getString("ztb"));
        assertEquals("android", reg.getString("profile"));
        assertEquals(12.9, reg.getDouble("lat"), 1e-9);
        assertEquals(77.6, reg.getDouble("long"), 1e-9);
        // The raw request is found by its path prefix; get() throws if no /apn/ request was
        // recorded, which fails the test.
        Request sent = shop.http.requests().stream().filter(r -> r.path.startsWith("/apn/")).findFirst().get();
        // The body's ztb must also travel as the __ztb cookie, and the abt cookie must match the
        // shop config's value.
        assertEquals(reg.getString("ztb"), sent.cookies().get("__ztb"));
        assertEquals(shop.config().getString("abt"), sent.cookies().get("abt"));
        // The id is kept for this app version, so the next start reuses it.
        assertTrue(StandIns.idleUntil(() -> reg.optString("regid").equals(app.getSharedPreferences("SplashActivity", 0)
                .getString(SplashActivity.PROPERTY_REG_ID, "")), 60000));
    }

    @Test
    public void anIdStoredForThisVersionIsReusedWithoutRegisteringAgain() throws Exception {
        // An id stored with the installed versionCode stands for an earlier start on this same
        // version.
        SharedPreferences gcm = app.getSharedPreferences("SplashActivity", 0);
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        gcm.edit().putString(SplashActivity.PROPERTY_REG_ID, "kept-id").putInt("appVersion", version).commit();
        StandIns.launchMain();
        StandIns.follow(HomeActivity.class, 60000);
        // A condition that is never true makes this simply wait the full 1500 ms, so any
        // registration request has time to appear before its absence is asserted.
        StandIns.idleUntil(() -> false, 1500);
        assertTrue(shop.http.requests().stream().noneMatch(r -> r.path.startsWith("/apn/")));
        assertEquals("kept-id", gcm.getString(SplashActivity.PROPERTY_REG_ID, ""));
        // ztb is set even though no registration was sent.
        assertFalse(Common.get_pref(app, R.id.__ztb).isEmpty());
    }

    @Test
    public void aMessageWithAnOptionAndAnImageOpensItsDetail() throws Exception {
        // Option, image and tracker come in one message, so a single notification checks the
        // detail target, the big picture and the stored tracker together.
        Notification n = push(new JSONObject().put("title", "New in").put("small_msg", "Stripes").put("big_msg", "Stripes are back")
                .put("image", ShopStandIn.CDN + "/opt/" + option() + "/1_d.jpg")
                .put("tracker", new JSONObject().put("campaign", "stripes"))
                .put("data", new JSONObject().put("option", option())));
        // getSavedIntent reads the intent wrapped in the PendingIntent, which is what tapping the
        // notification would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(option(), open.getStringExtra("option"));
        assertEquals("New in", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        // The tracker is kept in prefs as JSON text, so it is parsed back before campaign is read.
        assertEquals("stripes", new JSONObject(Common.get_pref(app, R.id.tracker)).getString("campaign"));
    }

    @Test
    public void aMessageWithATagOpensItsCatalogueBeforeAnOption() throws Exception {
        // The data holds both a tag and an option; the assertions expect CatalogueActivity, so the
        // tag is chosen over the option.
        Notification n = push(new JSONObject().put("small_msg", "Tops").put("big_msg", "All tops, new season")
                .put("data", new JSONObject().put("tag", "women-tops").put("option", option())));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CatalogueActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("women-tops", open.getStringExtra("tag"));
        assertEquals("All tops, new season", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    /**
     * Uses the first key of the shop data's options object, so the tests follow whichever option
     * the data lists first.
     */
    private String option() throws Exception {
        return shop.data.getJSONObject("options").keys().next();
    }

    /** Sends the GCM intent to the app's receiver, runs the service it starts, and returns the notification posted. */
    private Notification push(JSONObject message) {
        // Mimics a GCM delivery: the RECEIVE action with the app's package as category, and the
        // message as JSON text in the data extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("data", message.toString()));
        // A zero wait lets the pending broadcast run, so the receiver has started its service
        // before the queue is read.
        StandIns.idleUntil(() -> false, 0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the captured intent is fed by
        // hand into a built GcmIntentService.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted after startCommand returns, hence the poll; the size
        // check also requires that only one notification exists.
        assertTrue(StandIns.idleUntil(() -> shadowOf(nm).size() == 1, 60000));
        return shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
    }
}
