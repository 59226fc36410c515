/*
 * Runs the app from its splash screen with a signed-in user saved in preferences and the referral
 * service started by ReferralRun. It then checks that the SDK reported the user and fetched the
 * campaign. Next it opens the referral screen from the home menu's Invite Friend entry and checks
 * the offer and share link shown. Finally it taps the one share target and checks that the service
 * recorded the share. The service is held in a field so tearDown can stop it even when an
 * assertion fails.
 */
package com.qualerel.zovi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.cyveria.android.CyveriaAPI;
import com.cyveria.android.ReferralRun;
import com.cyveria.wom.GrowthHackActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cyveria.CyveriaStandIn;

/** The referral SDK in the app: a signed-in user is reported, and "Invite Friend" opens the offer. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest {
    private CyveriaStandIn service;

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void signedInUserIsReportedAndInviteFriendSharesTheOffer() throws Exception {
        StandIns.start();
        service = ReferralRun.start();
        // Exactly one share app is installed, so the referral screen is expected to list a single
        // target.
        ReferralRun.installShareApps("com.whatsapp");
        Application app = RuntimeEnvironment.getApplication();
        // Saved before launch, because the splash and home screens read the sign-in state as they
        // start.
        Common.save_pref(app, R.id.signed_in, "true");
        Common.save_pref(app, R.id.username, "asha@example.com");

        StandIns.launch(new Intent(app, SplashActivity.class));
        HomeActivity home = StandIns.follow(HomeActivity.class, 60000);
        // ZActivity.appviralitycall reports the user; the SDK sends it once init has registered.
        assertTrue(StandIns.idleUntil(() -> !service.recorded("updateappuserinfo").isEmpty() && !service.recorded("getcampaign").isEmpty(), 60000));
        // Looked up by the SDK's own user key; the stored code is what the share link must end
        // with.
        JSONObject user = service.user(CyveriaAPI.getUserKey());
        assertEquals("asha@example.com", user.getString("EmailId"));
        assertEquals("asha@example.com", user.getString("AppUserName"));

        home.findViewById(R.id.more_menu).performClick();
        ListView menu = home.listPopupWindow.getListView();
        // The entry is found by its label, so a change in the menu's order doesn't break the
        // click.
        int invite = home.Item_name.indexOf("Invite Friend");
        menu.performItemClick(menu.getAdapter().getView(invite, null, menu), invite, invite);
        GrowthHackActivity screen = StandIns.follow(GrowthHackActivity.class, 60000);
        assertTrue(StandIns.idleUntil(() -> ReferralRun.targets(screen).size() == 1, 60000));
        assertEquals("Give 10%, get 10%", ReferralRun.text(screen, com.cyveria.R.id.cyveria_title));
        assertTrue(ReferralRun.text(screen, com.cyveria.R.id.cyveria_custom_share_link).endsWith("/r/" + user.getString("code")));

        // Tapping the only target must record a social action whose id is checked below.
        ReferralRun.tap(screen, 0);
        assertTrue(StandIns.idleUntil(() -> !service.recorded("recordsocialactions").isEmpty(), 60000));
        assertEquals("wom-1-wa", service.recorded("recordsocialactions").get(0).getString("socialActionId"));
    }
}
