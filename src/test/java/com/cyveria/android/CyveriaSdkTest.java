/*
 * Drives the referral SDK through CyveriaAPI, CyveriaCore and CyveriaUI under Robolectric. Each
 * test talks to a local service that ReferralRun.start brings up, and that call also clears the
 * SDK's static session. Tests check what the service recorded, by endpoint name, and what the SDK
 * stored in UserPrefs or showed on GrowthHackActivity. The SDK works asynchronously, so results
 * are awaited with StandIns.idleUntil, polling for up to 60 seconds, rather than asserted straight
 * after a call. tearDown stops whichever service the field holds at the end, which is why the last
 * test reassigns it.
 */
package com.cyveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.io.File;

import com.cyveria.CyveriaUI;
import com.cyveria.R;
import com.cyveria.wom.GrowthHackActivity;
import com.qualerel.zovi.StandIns;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.cyveria.CyveriaStandIn;

/** The referral SDK's jobs, through its own calls, against the referral service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CyveriaSdkTest {
    private CyveriaStandIn service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        service = ReferralRun.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * Init counts as done once campaign "wom-1" is stored and the service has received
     * recordappuserstats. Most tests start from that state.
     */
    private void initAndWait() {
        CyveriaAPI.init(app);
        assertTrue("campaign stored", StandIns.idleUntil(() -> new UserPrefs(app).getAppCampaign("wom-1") != null
                && !service.recorded("recordappuserstats").isEmpty(), 60000));
    }

    @Test
    public void initRegistersTheReferredInstallAndStoresTheCampaign() throws Exception {
        String friendsCode = service.addUser("Asha");
        // The install-referrer broadcast is sent and the main looper idled before init, so the
        // referrer code is already delivered when init registers the user.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", friendsCode));
        ShadowLooper.idleMainLooper();
        initAndWait();

        String userKey = CyveriaAPI.getUserKey();
        JSONObject user = service.user(userKey);
        // The new user's "referrer" field holds the referring user's key, which is looked up to
        // compare its code with the one broadcast.
        assertEquals(friendsCode, service.user(user.getString("referrer")).getString("code"));
        assertEquals("Install", service.recorded("saveconversionevent").get(0).getString("eventName"));
        assertEquals("Asha", CampaignHolder.getReferrerDetails().ReferrerName);
        assertEquals("Word_of_Mouth", new JSONArray(new UserPrefs(app).getListOfCampaigns()).getJSONObject(0).getString("campaigntype"));
        assertNotNull(CyveriaAPI.WOM_CampaignImage);
    }

    @Test
    public void userKeyIsKeptOffSharedStorageAndComesBackWhenThePrefsLoseIt() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        initAndWait();
        String userKey = CyveriaAPI.getUserKey();
        // Even with write permission granted, no file named by the app key may appear under
        // CampaignManager.storageDir.
        assertFalse(new File(CampaignManager.storageDir, CyveriaStandIn.APP_KEY).exists());

        // After the prefs file is cleared, a second init must give back the same key. The second
        // getcampaign call shows that init ran again.
        app.getSharedPreferences("cyveria_userdetails", 0).edit().clear().commit();
        CyveriaAPI.init(app);
        assertEquals(userKey, CyveriaAPI.getUserKey());
        assertTrue(StandIns.idleUntil(() -> service.recorded("getcampaign").size() == 2, 60000));
    }

    @Test
    public void updateSendsEachDetailUnderItsName() throws Exception {
        initAndWait();
        // The builder collects each detail, and Update sends them in one updateappuserinfo call.
        // The service stores each under the field names checked below.
        CyveriaAPI.UserDetails.setInstance(app).setUserEmail("asha@example.com").setUserName("Asha Rao").setUseridInStore("1042")
                .setProfileImage("http://img.example/asha.png").setCountry("India").setState("Goa").setCity("Panaji").Update();
        assertTrue(StandIns.idleUntil(() -> !service.recorded("updateappuserinfo").isEmpty(), 60000));

        JSONObject user = service.user(CyveriaAPI.getUserKey());
        assertEquals("asha@example.com", user.getString("EmailId"));
        assertEquals("Asha Rao", user.getString("AppUserName"));
        assertEquals("1042", user.getString("UserIdInstore"));
        assertEquals("http://img.example/asha.png", user.getString("ProfileImage"));
        // Joins the three location fields so that one assertion covers them all.
        assertEquals("Panaji/Goa/India", user.getString("city") + "/" + user.getString("state") + "/" + user.getString("country"));
    }

    /**
     * showGrowthHack only starts an activity from the given one, and Robolectric does not launch
     * it. The started intent is taken from the shadow and used to build and set up the
     * GrowthHackActivity.
     */
    static GrowthHackActivity openScreen(Activity from) {
        CyveriaUI.showGrowthHack(from, AVEnums.GH.Word_of_Mouth);
        Intent opened = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(GrowthHackActivity.class, opened).setup().get();
    }

    @Test
    public void screenShowsTheOfferAndATapSharesAndRecordsTheAction() throws Exception {
        // Seven text-share apps, more than the five the grid first shows, so show-more can be
        // checked.
        ReferralRun.installShareApps("com.example.notes", "com.google.android.gm", "com.android.email", "com.whatsapp", "com.example.chat", "com.facebook.katana",
                "com.example.sms");
        initAndWait();
        GrowthHackActivity screen = openScreen(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(StandIns.idleUntil(() -> ReferralRun.text(screen, R.id.cyveria_title).length() > 0, 60000));

        // The expected share link is the service base URL with "/api" replaced by "/r/", followed
        // by the user's referral code.
        String link = service.baseUrl().replace("/api", "/r/") + service.user(CyveriaAPI.getUserKey()).getString("code");
        assertEquals("Give 10%, get 10%", ReferralRun.text(screen, R.id.cyveria_title));
        assertEquals(link, ReferralRun.text(screen, R.id.cyveria_custom_share_link));
        // The campaign's networks in its order, then other apps, five at most; Mail isn't the campaign's.
        assertEquals("com.facebook.katana,com.whatsapp,com.google.android.gm", String.join(",", ReferralRun.targets(screen).subList(0, 3)));
        assertEquals(5, ReferralRun.targets(screen).size());
        screen.findViewById(R.id.cyveria_show_more).performClick();
        assertEquals(6, ReferralRun.targets(screen).size());

        // Position 1 is the second grid target, the package checked next. The expected share text
        // ends with a space after the link.
        ReferralRun.tap(screen, 1);
        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getComponent().getPackageName());
        assertEquals("Get 10% off your first order: " + link + " ", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(StandIns.idleUntil(() -> !service.recorded("recordsocialactions").isEmpty(), 60000));
        JSONObject action = service.recorded("recordsocialactions").get(0);
        // The recorded action id starts with the campaign id "wom-1".
        assertEquals("wom-1-wa", action.getString("socialActionId"));
        assertEquals(shared.getStringExtra(Intent.EXTRA_TEXT), action.getString("shareMessage"));
    }

    @Test
    public void actionMadeOfflineIsQueuedAndSentOnceOnline() throws Exception {
        ReferralRun.installShareApps("com.facebook.katana");
        initAndWait();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the SDK works offline. The original NetworkInfo is kept so it can
        // be restored later.
        shadowOf(network).setActiveNetworkInfo(null);
        GrowthHackActivity screen = openScreen(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(StandIns.idleUntil(() -> ReferralRun.targets(screen).size() == 1, 60000));
        ReferralRun.tap(screen, 0);
        // The tap is queued in UserPrefs' old social actions instead of being sent, as the empty
        // recordsocialactions list confirms.
        assertTrue(StandIns.idleUntil(() -> new UserPrefs(app).getOldSocialActions() != null, 60000));
        assertTrue(service.recorded("recordsocialactions").isEmpty());

        // A referred install's conversion made offline is queued too.
        CyveriaAPI.saveConversionEvent("Install", "onlyref", null);
        assertTrue(StandIns.idleUntil(() -> new UserPrefs(app).getClaimOnInstall() != null, 60000));

        shadowOf(network).setActiveNetworkInfo(online);
        // Init with the network back sends the queued action and then clears the queue. The queued
        // conversion is sent as well.
        CyveriaAPI.init(app);
        assertTrue(StandIns.idleUntil(() -> !service.recorded("recordsocialactions").isEmpty(), 60000));
        assertEquals("wom-1-fb", service.recorded("recordsocialactions").get(0).getString("socialActionId"));
        assertTrue(StandIns.idleUntil(() -> new UserPrefs(app).getOldSocialActions() == null, 60000));
        assertTrue(StandIns.idleUntil(() -> !service.recorded("saveconversionevent").isEmpty(), 60000));
        JSONObject conversion = service.recorded("saveconversionevent").get(0);
        // As asserted, the second argument arrives as transactionValue, and the queued conversion
        // carries an onlyref value of "1".
        assertEquals("Install/onlyref/1", conversion.getString("eventName") + "/" + conversion.optString("transactionValue") + "/" + conversion.optString("onlyref"));
    }

    /**
     * Builds a CampaignDetails with only the id set, so each case below adds just the condition it
     * checks.
     */
    private static CampaignDetails rule(String campaignId) {
        CampaignDetails rule = new CampaignDetails();
        rule.CampaignId = campaignId;
        return rule;
    }

    @Test
    public void launchRulesCountEachCampaignsRemindLatersAndTheLaunches() throws Exception {
        initAndWait();
        // Campaign 7 was put off two days ago; then 7 and 8 are put off now, 8 twice.
        UserPrefs prefs = new UserPrefs(app);
        // The stored remind-later record joins fields with "&", here campaign 7 and a time two
        // days in the past.
        prefs.setRemindLaterCampaignDetails("7&1&" + (System.currentTimeMillis() - 2 * AppUtils.DAY_MILLIS));
        CampaignDetails first = rule("7"), second = rule("8");
        first.remindLater = second.remindLater = "1-2"; // shown again once more than a day has passed
        CyveriaAPI.remindLater(first);
        CyveriaAPI.remindLater(second);
        CyveriaAPI.remindLater(second);
        // Both campaigns were put off just now, so the "1-2" rule of more than a day has not
        // passed yet.
        assertFalse(CyveriaCore.isLaunchConditionMet(first));
        assertFalse(CyveriaCore.isLaunchConditionMet(second));
        CampaignDetails remindLaters = rule("8");
        remindLaters.maxRemindLaterClicks = "2"; // at most two remind-later taps
        // Campaign 8 now has two remind-later taps: a limit of 2 blocks it and a limit of 3 lets
        // it launch, so the tap count must stay below the limit.
        assertFalse(CyveriaCore.isLaunchConditionMet(remindLaters));
        remindLaters.maxRemindLaterClicks = "3";
        assertTrue(CyveriaCore.isLaunchConditionMet(remindLaters));

        // With 5 launches, "3-2" holds because 5 > 3, "3-1" fails, "2,9-4" holds because 5 lies
        // between 2 and 9, and "6,9-4" fails because 5 < 6.
        prefs.setLaunchesCount(5);
        CampaignDetails launches = rule("7");
        launches.numberOfLaunches = "3-2"; // more than three launches
        assertTrue(CyveriaCore.isLaunchConditionMet(launches));
        launches.numberOfLaunches = "3-1"; // fewer than three
        assertFalse(CyveriaCore.isLaunchConditionMet(launches));
        launches.numberOfLaunches = "2,9-4"; // between two and nine
        assertTrue(CyveriaCore.isLaunchConditionMet(launches));
        launches.numberOfLaunches = "6,9-4";
        assertFalse(CyveriaCore.isLaunchConditionMet(launches));
    }

    @Test
    public void withoutTheServiceTheScreenSaysSoAndReloadShowsTheOfferOnceItAnswers() throws Exception {
        // Stopping the service before init makes every request from the screen fail.
        service.stop();
        CyveriaAPI.init(app);
        GrowthHackActivity screen = openScreen(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(StandIns.idleUntil(() -> screen.findViewById(R.id.cyveria_no_network).getVisibility() == View.VISIBLE, 60000));
        assertEquals(app.getString(com.qualerel.zovi.R.string.cyveria_no_network_message), ReferralRun.text(screen, R.id.cyveria_no_network));
        assertEquals(View.GONE, screen.findViewById(R.id.cyveria_gridView).getVisibility());

        // The field is reassigned so that tearDown stops this new service.
        service = CyveriaStandIn.start();
        StandIns.pointReferral(service);
        // Reload must fetch again, fill the title and hide the no-network view.
        screen.findViewById(R.id.cyveria_settings_reload).performClick();
        assertTrue(StandIns.idleUntil(() -> ReferralRun.text(screen, R.id.cyveria_title).length() > 0, 60000));
        assertEquals(View.GONE, screen.findViewById(R.id.cyveria_no_network).getVisibility());
    }
}
