/*
 * Drives the shop app's account screens under Robolectric against the server that
 * StandIns.startWithConfig brings up. Each test types into LoginActivity, Forgot_password or
 * MyAccount, clicks, then polls with StandIns.idleUntil until the screen finishes or shows a toast
 * or dialog. Results are read from three sides: the activity's result and next intent, the stored
 * prefs through Account and Common, and what the server saw in shop.http.requests(), shop.users
 * and shop.sessions. Facebook's active Session is static, so setUp closes any open one to keep a
 * sign-in from carrying into the next test.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.http.Request;
import standin.shop.ShopStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, Facebook sign in, forgot password and logout, from the screens against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String EMAIL = "asha@shop.example";
    private ShopStandIn shop;
    private Application app;

    @Before
    public void setUp() throws Exception {
        shop = StandIns.startWithConfig();
        app = RuntimeEnvironment.getApplication();
        Session fb = Session.getActiveSession();
        if (fb != null && fb.isOpened()) fb.closeAndClearTokenInformation();
    }

    /**
     * Opens LoginActivity with CALLER "MyWishlist", the screen that the elite test expects to
     * start after sign-in.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = StandIns.launch(new Intent(app, LoginActivity.class).putExtra("CALLER", "MyWishlist"));
        type(login, email, password);
        return login;
    }

    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Counts POST requests to one exact path, so a test can show that a request was sent once or
     * not at all.
     */
    private int posts(String path) {
        int n = 0;
        for (Request r : shop.http.requests()) if (r.method.equals("POST") && r.path.equals(path)) n++;
        return n;
    }

    @Test
    public void rightPasswordSignsInAndReturns() throws Exception {
        shop.addUser(EMAIL, "secret", "Asha", "Rao", false);
        LoginActivity login = StandIns.launch(new Intent(app, LoginActivity.class));
        type(login, EMAIL, "secret");
        assertTrue(StandIns.idleUntil(login::isFinishing, 60000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Account.is_signed_in(app));
        assertEquals(EMAIL, Common.get_pref(app, R.id.username));
        // shop.sessions maps issued tokens to emails, so the stored token must be one that the
        // server issued for this user.
        assertEquals(EMAIL, shop.sessions.get(Common.get_pref(app, R.id.authToken)));
        assertFalse(Account.getElite_member(app));
    }

    @Test
    public void eliteUserIsToldOfTheDiscountThenGoesWhereTheCallerSays() throws Exception {
        shop.addUser(EMAIL, "secret", "Asha", "Rao", true);
        LoginActivity login = login(EMAIL, "secret");
        // Polls until the latest dialog is an AlertDialog whose message mentions the "10% off"
        // discount.
        assertTrue(StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains("10% off"), 60000));
        AlertDialog elite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Account.getElite_member(app));
        elite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.idleUntil(login::isFinishing, 60000));
        // After OK, the login screen finishes and starts the screen that CALLER named.
        assertEquals(MyWishlist.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void malformedEmailIsRefusedAndWrongPasswordIsTold() throws Exception {
        shop.addUser(EMAIL, "secret", "Asha", "Rao", false);
        LoginActivity login = login("asha@", "secret");
        // The malformed email is refused at once with a toast and sends nothing, so the single
        // login POST counted below comes from the wrong password.
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        type(login, EMAIL, "wrong");
        assertTrue(StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 60000));
        assertEquals("Username or password is wrong", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(1, posts("/user/login"));
        assertFalse(Account.is_signed_in(app));
        assertFalse(login.isFinishing());
    }

    /** Signs in through the LoginButton's dialog with what a Facebook user would give. */
    private LoginActivity facebook(String email) {
        return facebook("Meera", email);
    }

    /**
     * The dialog's EditTexts come in the order first name, last name, email, gender and birth
     * date. Filling them and pressing OK gives the app the profile that a sign-in would return.
     */
    private LoginActivity facebook(String firstName, String email) {
        LoginActivity login = StandIns.launch(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.btn_fb_login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        String[] typed = {firstName, "Iyer", email, "female", "01/02/1990"};
        for (int i = 0; i < typed.length; i++) ((EditText) form.getChildAt(i)).setText(typed[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return login;
    }

    @Test
    public void facebookSignInSignsUpAndSignsInAsThatEmail() throws Exception {
        LoginActivity login = facebook("meera@shop.example");
        assertTrue(StandIns.idleUntil(login::isFinishing, 60000));
        assertTrue(Account.is_signed_in(app));
        assertEquals("meera@shop.example", Common.get_pref(app, R.id.username));
        assertEquals("meera@shop.example", shop.sessions.get(Common.get_pref(app, R.id.authToken)));
        // The typed gender "female" is sent as the title "Ms".
        assertEquals("Ms", shop.users.get("meera@shop.example").getString("user_title"));
    }

    @Test
    public void facebookSignUpSendsANonLatinNameAsTyped() throws Exception {
        LoginActivity login = facebook("मीरा", "meera@shop.example");
        assertTrue(StandIns.idleUntil(login::isFinishing, 60000));
        assertEquals("मीरा", shop.users.get("meera@shop.example").getString("user_first_name"));
    }

    @Test
    public void refusedFacebookSignUpClearsTheLoaderAndSaysSo() throws Exception {
        // An email without a domain makes the sign-up fail: a toast must say so, and the loader
        // must be hidden.
        LoginActivity login = facebook("meera");
        String told = "Something went wrong while trying to sign you in with Facebook";
        assertTrue(StandIns.idleUntil(() -> told.equals(ShadowToast.getTextOfLatestToast()), 60000));
        assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
        assertFalse(Account.is_signed_in(app));
    }

    @Test
    public void aClosedLoginScreenTakesNoPartInTheNextFacebookSignIn() throws Exception {
        Session old = Session.getActiveSession();
        if (old != null) old.closeAndClearTokenInformation(); // a fresh session, without the other tests' screens
        // A LoginActivity runs through its whole lifecycle and is destroyed first. Only one
        // sign-up POST may follow, which shows that the destroyed screen sent no second one.
        Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().pause().stop().destroy();
        LoginActivity login = facebook("meera@shop.example");
        assertTrue(StandIns.idleUntil(login::isFinishing, 60000));
        assertEquals(1, posts("/user/signup"));
    }

    /** The side menu is built once and moves to each screen: its account entry asks sign-in for the screen showing it. */
    @Test
    public void sideMenuAccountEntryActsForTheScreenShowingTheMenu() throws Exception {
        Intent home = new Intent(app, HomeActivity.class);
        Intent detail = new Intent(app, DetailActivity.class).putExtra("option", "ZW201");
        // The menu view is static and built by whichever screen opens first, so both orders are
        // tried, with the view reset each time.
        for (Intent[] order : new Intent[][] {{home, detail}, {detail, home}}) {
            Common.menu_scroll_view = null;
            Activity builder = StandIns.launch(order[0]), shown = StandIns.launch(order[1]);
            Common.menu_scroll_view.findViewById(R.id.myaccount).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // Activity's private mStartedActivity flag shows which screen started the sign-in: it
            // must be the one launched last.
            assertTrue(ReflectionHelpers.<Boolean>getField(shown, "mStartedActivity"));
            assertFalse(ReflectionHelpers.<Boolean>getField(builder, "mStartedActivity"));
        }
    }

    private Forgot_password forgot(String email) {
        Forgot_password screen = StandIns.launch(new Intent(app, Forgot_password.class));
        ((EditText) screen.findViewById(R.id.user_email)).setText(email);
        screen.findViewById(R.id.btn_forgot).performClick();
        return screen;
    }

    @Test
    public void forgotPasswordForAKnownEmailSaysToCheckIt() throws Exception {
        shop.addUser(EMAIL, "secret", "Asha", "Rao", false);
        Forgot_password screen = forgot(EMAIL);
        assertTrue(StandIns.idleUntil(screen::isFinishing, 60000));
        assertEquals("Please check your Email", ShadowToast.getTextOfLatestToast());
        // The reset request, the last one the server saw, must have gone over https.
        assertEquals("https", shop.http.requests().get(shop.http.requests().size() - 1).scheme);
    }

    @Test
    public void forgotPasswordRefusesMalformedAndUnknownEmails() throws Exception {
        Forgot_password screen = forgot("nobody");
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        // A malformed address never reaches the server. An unknown one is sent, answered with a
        // message ending "is wrong", and the screen stays open.
        assertEquals(0, posts("/services/user/password"));
        ((EditText) screen.findViewById(R.id.user_email)).setText("nobody@shop.example");
        screen.findViewById(R.id.btn_forgot).performClick();
        assertTrue(StandIns.idleUntil(() -> ShadowToast.getTextOfLatestToast().endsWith("is wrong"), 60000));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void forgotPasswordThatGetsNoAnswerClearsTheLoaderAndSaysSo() throws Exception {
        shop.addUser(EMAIL, "secret", "Asha", "Rao", false);
        // With setDown the server gives no answer, so the screen must hide its loader and stay
        // open.
        shop.http.setDown(true);
        Forgot_password screen = forgot(EMAIL);
        assertTrue(StandIns.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 60000));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void logoutFromMyAccountLeavesTheAppSignedOut() throws Exception {
        shop.addUser(EMAIL, "secret", "Asha", "Rao", true);
        // signIn stores a session directly, without the login screen. The elite flag is set so
        // that the icon shows.
        StandIns.signIn(shop, EMAIL);
        Account.setElite_member(app, true);
        MyAccount account = StandIns.launch(new Intent(app, MyAccount.class));
        assertEquals(EMAIL, ((TextView) account.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, account.findViewById(R.id.eliteicon).getVisibility());
        account.findViewById(R.id.logout_liner).performClick();
        assertFalse(Account.is_signed_in(app));
        // Logout leaves an empty stored token and opens LoginActivity.
        assertEquals("", Common.get_pref(app, R.id.authToken));
        assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }
}
