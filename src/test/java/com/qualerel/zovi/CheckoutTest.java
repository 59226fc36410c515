/*
 * Drives checkout under Robolectric against a ShopStandIn, starting LongCheckoutActivity with the
 * extras the cart gives it, on a stored cart of two lines set up in setUp. Signed-in tests first
 * put a user with one saved address into the shop. checkout then waits until the rules have priced
 * both lines and, for a signed-in user, until the pincode lookup has been made and the app's HTTP
 * client is idle. Payment methods open by clicking their rows. The card path is followed into
 * PaymentActivity, whose page browse plays by fetching from and posting to the shop through a
 * local proxy. Results are read from the shop's stored orders, users and request log, from the
 * stored cart, and from the latest dialog.
 */
package com.qualerel.zovi;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.shop.CheckoutRoutes;
import standin.shop.ShopStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout from the cart's extras against the shop stand-in: who, address, coupon, payment. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * The signed-in user's key in the shop's users and orders maps.
     */
    private static final String EMAIL = "asha@example.com";
    private ShopStandIn shop;
    private Application app;
    /** The recipient of the signed-in user's saved address. */
    private String recipient = "Asha Rao";

    @Before
    public void setUp() throws Exception {
        shop = StandIns.startWithConfig();
        app = RuntimeEnvironment.getApplication();
        // 799 + 599: over the free-shipping limit.
        ShoppingCart.set_cart(app, new JSONArray().put(line("ZW101", "M", 799)).put(line("ZW103", "S", 599)));
    }

    private static JSONObject line(String option, String size, int mrp) throws Exception {
        // Same shape as the cart's own lines, with the option as title, no tags and a thumb on the
        // shop's CDN. The mrp is stored as a string.
        return new JSONObject().put("sku", option + "-" + size).put("option", option).put("quantity", 1)
                .put("mrp", String.valueOf(mrp)).put("size", size).put("title", option).put("tags", new JSONArray())
                .put("thumb", ShopStandIn.CDN + "/opt/" + option + "/1_t.jpg");
    }

    /** A signed-in user with one saved address at the pincode. */
    private void signIn(String pincode) throws Exception {
        // recipient is read at call time, so a test that changes it must do so before signIn.
        JSONObject address = new JSONObject().put("id", "1").put("address_default", "1").put("address_zip", pincode)
                .put("user_recepient_name", recipient).put("address_street", "12 Park Street").put("address_area", "Janpath")
                .put("address_landmarks", "").put("city_name", "New Delhi").put("state_name", "Delhi").put("city_id", "1")
                .put("phone_number", "9876543210");
        // addUser returns the user's record in the shop, and tests append to the addresses array
        // put here to add saved addresses later.
        shop.addUser(EMAIL, "secret", "Asha", "Rao", false).put("addresses", new JSONArray().put(address));
        StandIns.signIn(shop, EMAIL);
    }

    /** LongCheckoutActivity as the cart starts it, once its address is drawn (or its form shown). */
    private LongCheckoutActivity checkout() {
        // The amounts the cart would pass for the two setUp lines: 1398 in all, with 200 as
        // savings.
        Intent i = new Intent(app, LongCheckoutActivity.class).putExtra("savings_amount", 200).putExtra("cart_length", 2).putExtra("order_amount", 1398);
        LongCheckoutActivity a = StandIns.launch(i);
        // The rules have priced the two lines (their answer closes any open payment form) and,
        // signed in, the saved address is drawn and its pincode looked up for cash on delivery.
        boolean signedIn = Account.is_signed_in(app);
        // A guest waits only for the two priced lines. Signed in, the test also waits for a
        // request under the pincode path and for quiet, so the saved address and the
        // cash-on-delivery answer are in before the test goes on.
        assertTrue(StandIns.idleUntil(() -> a.discountarraylist.size() == 2 && (!signedIn || requested("/services/dms/pincode/") && quiet()), 60000));
        return a;
    }

    /**
     * No request of the app's client is under way and the main looper has nothing left to run (loopj
     * parses a JSON reply on a thread of its own, so this waits for most replies, not all).
     */
    private static boolean quiet() {
        // The pool that runs the app's HTTP requests. It counts as quiet with none running and
        // none queued.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) HTTPClient.client.getThreadPool();
        return requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private boolean requested(String path) {
        // Matches on a path prefix, so a lookup of any pincode counts.
        return shop.http.requests().stream().anyMatch(r -> r.path.startsWith(path));
    }

    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet, so callers can compare it with equals
        // without a null check.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    @Test
    public void signedInUserPaysCashOnDeliveryAndTheCartIsEmptied() throws Exception {
        signIn("110001");
        LongCheckoutActivity a = checkout();
        // The confirmation form comes prefilled with the saved address's phone number.
        assertEquals("9876543210", ((EditText) confirmCashOnDelivery(a).findViewById(R.id.phone_confirm)).getText().toString());

        StandIns.follow(OrderCompleteActivity.class, 60000);
        // A completed order empties the stored cart. The shop holds one order for the user, paid
        // COD, for the full 1398 with both lines.
        assertEquals(0, ShoppingCart.get_cart(app).length());
        List<JSONObject> orders = shop.orders.get(EMAIL);
        assertEquals(1, orders.size());
        assertEquals("COD", orders.get(0).getString("pptc"));
        assertEquals(1398, orders.get(0).getInt("tptc"));
        assertEquals(2, orders.get(0).getJSONObject("items").length());
    }

    /** Opens cash on delivery once the pincode lookup has answered that it is available there, and confirms it. */
    private static ViewGroup confirmCashOnDelivery(LongCheckoutActivity a) {
        ViewGroup cod = openCashOnDelivery(a);
        cod.findViewById(R.id.btn_confirm_cod).performClick();
        return cod;
    }

    private static ViewGroup openCashOnDelivery(LongCheckoutActivity a) {
        ViewGroup cod = a.findViewById(R.id.frame_cod);
        assertTrue(StandIns.idleUntil(() -> {
            // Clicks the cash-on-delivery row again on each poll while its frame is empty, because
            // the frame fills only once the pincode lookup has answered.
            if (cod.getChildCount() == 0) a.findViewById(R.id.cod_liner).performClick();
            return cod.getChildCount() > 0;
        }, 60000));
        return cod;
    }

    @Test
    public void cashOnDeliveryThatGetsNoAnswerSaysTheOrderWasNotPlaced() throws Exception {
        signIn("110001");
        LongCheckoutActivity a = checkout();
        ViewGroup cod = openCashOnDelivery(a);
        // Waits for quiet, so the shop goes down only after earlier requests are answered and the
        // confirm request is the one left unanswered.
        assertTrue(StandIns.idleUntil(CheckoutTest::quiet, 60000));
        shop.http.setDown(true);
        cod.findViewById(R.id.btn_confirm_cod).performClick();
        assertTrue(StandIns.idleUntil(() -> "Sorry, we could not place your order".equals(dialogText()), 60000));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Both stored lines remain, since no order was placed.
        assertEquals(2, ShoppingCart.get_cart(app).length());
    }

    @Test
    public void checkoutActivityListsTheAddressesAndOneConfirmsTheOrder() throws Exception {
        signIn("110001");
        CheckoutActivity c = StandIns.launch(new Intent(app, CheckoutActivity.class));
        LinearLayout addresses = (LinearLayout) c.findViewById(R.id.my_addresses);
        // Each saved address is drawn as one child of my_addresses once the shop answers.
        assertTrue(StandIns.idleUntil(() -> addresses.getChildCount() == 1, 60000));
        assertEquals("Asha Rao", ((TextView) addresses.getChildAt(0).findViewById(R.id.user_recipient_name)).getText().toString());
        addresses.getChildAt(0).performClick();
        // Tapping an address moves on to OrderConfirmation.
        StandIns.follow(OrderConfirmation.class, 60000);
    }

    @Test
    public void checkoutActivityPassesTheChosenOfSeveralAddressesOn() throws Exception {
        signIn("110001");
        JSONArray saved = shop.users.get(EMAIL).getJSONArray("addresses");
        // The first address is copied through its JSON text, so the second is a separate object.
        // Its id, default flag and street are then changed, so the street shows which address was
        // passed on.
        saved.put(new JSONObject(saved.getJSONObject(0).toString()).put("id", "2").put("address_default", "0").put("address_street", "4 Lake Road"));
        CheckoutActivity c = StandIns.launch(new Intent(app, CheckoutActivity.class));
        LinearLayout addresses = (LinearLayout) c.findViewById(R.id.my_addresses);
        assertTrue(StandIns.idleUntil(() -> addresses.getChildCount() == 2, 60000));
        addresses.getChildAt(1).performClick();
        // The chosen address travels as a JSON string in the address extra. A missing extra gives
        // null and fails the assert instead of throwing.
        String chosen = StandIns.follow(OrderConfirmation.class, 60000).getIntent().getStringExtra("address");
        assertEquals("4 Lake Road", chosen == null ? null : new JSONObject(chosen).getString("address_street"));
    }

    /** A finger's tap where the screen shows the view: whatever lies on top there takes it. */
    private static void touch(View v) {
        // Scrolls the view into sight first, since a tap lands where the view is drawn on screen.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre of the view in window coordinates, e.g. a view at (100, 400) sized 200 by 80
        // is tapped at (200, 440).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point, sent to the root so that whichever view is on
        // top there gets them, not necessarily v.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the main looper run for 100 ms, so the click that follows the up event is done
        // before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void cashOnDeliveryIsRefusedWhereThePincodeHasNoneAndTouchesPickOrAddAnotherAddress() throws Exception {
        // The saved pincode here is one where the shop reports no cash on delivery, so the COD row
        // shows the dialog and its frame stays empty.
        signIn("781001");
        JSONArray saved = shop.users.get(EMAIL).getJSONArray("addresses");
        // a second saved address at the pincode, listed first: the last one listed is the one drawn
        JSONObject asha = saved.getJSONObject(0);
        // Replaces the first entry with a renamed copy and appends the original after it, so two
        // addresses are listed with the original last.
        saved.put(0, new JSONObject(asha.toString()).put("id", "2").put("address_default", "0").put("user_recepient_name", "Ravi Kumar")).put(asha);
        LongCheckoutActivity a = checkout();
        a.findViewById(R.id.cod_liner).performClick();
        assertEquals("Cash On Delivery is unavailable for this pincode", dialogText());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.frame_cod)).getChildCount());

        View card = a.findViewById(R.id.default_address);
        touch(a.findViewById(R.id.btn_show_add_address));
        ViewGroup list = a.findViewById(R.id.all_addresses);
        // The add-address button shows the list of both saved addresses.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getChildCount());
        // Touching the first entry draws its recipient on the address card.
        touch(list.getChildAt(0));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Ravi Kumar", ((TextView) card.findViewById(R.id.txt_recipient)).getText().toString());

        // A second touch reopens the list, and the new-address form is opened from there.
        touch(a.findViewById(R.id.btn_show_add_address));
        touch(a.findViewById(R.id.btn_show_add_new_address));
        assertEquals(View.VISIBLE, a.findViewById(R.id.frame_new_address).getVisibility());
        View root = a.getWindow().getDecorView();
        type(root, R.id.pincode, "400001");
        type(root, R.id.city, "Mumbai, Maharashtra");
        // The city id is typed here rather than filled from a pincode lookup.
        type(root, R.id.city_id, "2");
        type(root, R.id.recipient, "Meera Iyer");
        type(root, R.id.street, "8 Marine Drive");
        type(root, R.id.locality, "Fort");
        type(root, R.id.mobile, "9123456789");
        touch(a.findViewById(R.id.btn_set_new_address));
        // The shop stores the new address in the same saved array, which grows to three, and the
        // card then shows its recipient.
        assertTrue(StandIns.idleUntil(() -> saved.length() == 3, 60000));
        assertTrue(StandIns.idleUntil(() -> "Meera Iyer".equals(((TextView) card.findViewById(R.id.txt_recipient)).getText().toString()), 60000));
    }

    @Test
    public void guestAddsAnAddressWhosePincodeFillsItsCity() throws Exception {
        LongCheckoutActivity a = checkout();
        // Going on without a password and giving only an email takes the guest straight to the
        // add-address form.
        a.findViewById(R.id.radio_unselect_login_no_password).performClick();
        type(a.getWindow().getDecorView(), R.id.username, "guest@example.com");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_add_address).getVisibility());

        EditText pincode = a.findViewById(R.id.pincode);
        pincode.setText("110001");
        // Calls the focus listener directly, as losing focus would. This starts the pincode lookup
        // that fills the city field with city and state.
        pincode.getOnFocusChangeListener().onFocusChange(pincode, false);
        TextView city = a.findViewById(R.id.city);
        assertTrue(StandIns.idleUntil(() -> "New Delhi, Delhi".equals(city.getText().toString()), 60000));

        View root = a.getWindow().getDecorView();
        type(root, R.id.recipient, "Ravi Kumar");
        type(root, R.id.street, "4 Hill Road");
        type(root, R.id.locality, "Janpath");
        type(root, R.id.mobile, "9123456789");
        a.findViewById(R.id.btn_set_new_address).performClick();
        View card = a.findViewById(R.id.default_address);
        assertTrue(StandIns.idleUntil(() -> card.getVisibility() == View.VISIBLE, 60000));
        assertEquals("Ravi Kumar", ((TextView) card.findViewById(R.id.txt_recipient)).getText().toString());
        // The new address is kept in preferences as JSON, holding the looked-up city's name and
        // id.
        JSONObject saved = new JSONObject(Common.get_pref(app, R.id.default_address));
        assertEquals("New Delhi", saved.getString("city_name"));
        assertEquals("1", saved.getString("city_id"));
    }

    @Test
    public void validCouponLowersThePayableAmountAnUnknownOneShowsItsErrorAndARemovedOneIsNotSent() throws Exception {
        signIn("110001");
        LongCheckoutActivity a = checkout();
        TextView amount = a.findViewById(R.id.order_amount);
        assertEquals("1398", amount.getText().toString());

        type(a.getWindow().getDecorView(), R.id.coupon_code, "NOSUCH");
        a.findViewById(R.id.btn_apply_coupon).performClick();
        assertTrue(StandIns.idleUntil(() -> a.findViewById(R.id.ll_coupon_error).getVisibility() == View.VISIBLE, 60000));
        assertEquals("Invalid coupon code NOSUCH", ((TextView) a.findViewById(R.id.coupon_error)).getText().toString());
        // An unknown code shows its error under the field and leaves the amount at 1398.
        assertEquals("1398", amount.getText().toString());

        type(a.getWindow().getDecorView(), R.id.coupon_code, "TAKE10");
        a.findViewById(R.id.btn_apply_coupon).performClick();
        // 1398 − 139 = 1259, and 139 shows as the money saved. A valid code also hides the earlier
        // error.
        assertTrue(StandIns.idleUntil(() -> "1259".equals(amount.getText().toString()), 60000));
        assertEquals("139", ((TextView) a.findViewById(R.id.coupon_saved_money)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_coupon_error).getVisibility());

        a.findViewById(R.id.remove_coupon).performClick();
        assertTrue(StandIns.idleUntil(() -> "1398".equals(amount.getText().toString()), 60000));
        confirmCashOnDelivery(a);
        StandIns.follow(OrderCompleteActivity.class, 60000);
        // After removal the amount is back to 1398 and the placed order is charged that, so the
        // removed coupon did not go with it.
        assertEquals(1398, shop.orders.get(EMAIL).get(0).getInt("tptc"));
    }

    /** Opens the credit card form and pays with the number; returns the checkout screen. */
    private LongCheckoutActivity payByCard(String number) throws Exception {
        signIn("110001");
        LongCheckoutActivity a = checkout();
        // Opens the card form. Its fields are then typed into its frame.
        a.findViewById(R.id.credit_card_liner).performClick();
        View cc = a.findViewById(R.id.frame_credit_card);
        type(cc, R.id.card_no, number);
        type(cc, R.id.card_name, "Asha Rao");
        type(cc, R.id.card_cvv, "123");
        ((Spinner) cc.findViewById(R.id.spin_month)).setSelection(3);
        ((Spinner) cc.findViewById(R.id.spin_year)).setSelection(2);
        // Pay checks the number first. A failing number shows a dialog and starts nothing.
        a.findViewById(R.id.btn_creditcard_pay).performClick();
        return a;
    }

    /**
     * Plays the browser's part for the payment page, which Robolectric's WebView neither loads nor
     * scripts: the page finishes loading, its postback posts the payload that PaymentActivity hands
     * it to the page's form action, and the page then goes where the billing redirects.
     */
    private static void browse(PaymentActivity p, ShopStandIn shop) throws Exception {
        WebView wv = p.findViewById(R.id.wv_payment);
        ShadowWebView browser = shadowOf(wv);
        String page = browser.getLastLoadedUrl();
        // Fetches the page the WebView was told to load straight from the shop, to find its form
        // action.
        String html = new String(open(shop, page).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Reporting the page as finished is what leads PaymentActivity to load the javascript: URL
        // read next.
        browser.getWebViewClient().onPageFinished(wv, page);
        // The WebView percent-decodes a javascript: URL before it runs it: the script must then be
        // the page's call with one string literal.
        String script = URLDecoder.decode(browser.getLastLoadedUrl().replace("+", "%2B"), "UTF-8");
        // One single-quoted JavaScript literal made of plain runs and backslash escapes. The
        // possessive quantifiers stop long payloads from backtracking, and the whole script must
        // be that one call.
        Matcher js = Pattern.compile("^javascript:postback\\('([^'\\\\]*+(?:\\\\.[^'\\\\]*+)*+)'\\)$").matcher(script);
        assertTrue(js.matches());
        // The page's postback: decodeURIComponent(s.replace(/\+/g, ' ')) of the literal, its form's field.
        String payload = URLDecoder.decode(js.group(1).replaceAll("\\\\(.)", "$1"), "UTF-8");
        Matcher action = Pattern.compile("action='([^']+)'").matcher(html);
        assertTrue(action.find());
        HttpURLConnection post = open(shop, action.group(1));
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            // Posts the payload as the page's form would, URL-encoded in its payload field.
            out.write(("payload=" + URLEncoder.encode(payload, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The shop answers the post with a redirect, and its Location is reported as the next
        // finished page, which PaymentActivity takes as the outcome.
        assertEquals(302, post.getResponseCode());
        browser.getWebViewClient().onPageFinished(wv, post.getHeaderField("Location"));
    }

    private static HttpURLConnection open(ShopStandIn shop, String url) throws Exception {
        // Every request goes through an HTTP proxy at the shop's local port, so the shop answers
        // whatever host the URL names.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", shop.http.port())));
        // Redirects are not followed, so the 302 and its Location header can be read.
        c.setInstanceFollowRedirects(false);
        return c;
    }

    @Test
    public void cardPaymentLeftUnpaidShowsTheFailureAndNoOrderIsPlaced() throws Exception {
        payByCard("4111111111111111");
        browse(StandIns.follow(PaymentActivity.class, 60000), shop);
        // The billing did not take the payment, so the failure dialog shows, no order is stored,
        // and both lines stay in the cart.
        assertEquals("Payment failed. Please try again.", dialogText());
        assertNull(shop.orders.get(EMAIL));
        assertEquals(2, ShoppingCart.get_cart(app).length());
    }

    @Test
    public void cardPaymentThatTheBillingTakesReachesOrderComplete() throws Exception {
        // Set so that CheckoutRoutes has the billing take the payment in this test.
        CheckoutRoutes.paying = true;
        payByCard("4111111111111111");
        browse(StandIns.follow(PaymentActivity.class, 60000), shop);
        StandIns.follow(OrderCompleteActivity.class, 60000);
        assertEquals(0, ShoppingCart.get_cart(app).length());
        assertEquals("CC", shop.orders.get(EMAIL).get(0).getString("pptc"));
        // The card was saved for the signed-in user (save-card is checked for them).
        assertEquals("411111XXXXXX1111", shop.users.get(EMAIL).getJSONArray("cards").getJSONObject(0).getString("c"));
    }

    @Test
    public void cardNumberFailingTheCheckIsRefusedBeforeAnyPayment() throws Exception {
        // Differs from the number the other tests pay with only in its last digit, and that makes
        // the card check fail.
        LongCheckoutActivity a = payByCard("4111111111111112");
        assertEquals("Please enter a valid digit credit card number", dialogText());
        assertNull(shadowOf(a).getNextStartedActivity());
        // No request under the pay path was logged, so nothing was sent for payment.
        assertTrue(shop.http.requests().stream().noneMatch(r -> r.path.startsWith("/services/pay")));
    }

    @Test
    public void cardPaymentForARecipientWithAnApostropheReachesOrderComplete() throws Exception {
        CheckoutRoutes.paying = true;
        // Set before payByCard signs in, so the saved address and the payment payload carry the
        // apostrophe through the escaped script.
        recipient = "Asha O'Brien";
        payByCard("4111111111111111");
        browse(StandIns.follow(PaymentActivity.class, 60000), shop);
        StandIns.follow(OrderCompleteActivity.class, 60000);
        assertEquals("Asha O'Brien", shop.orders.get(EMAIL).get(0).getString("rcp"));
    }

    @Test
    public void aBankPageWhoseQueryCarriesTheReturnAddressIsNotTakenForPaid() throws Exception {
        payByCard("4111111111111111");
        PaymentActivity p = StandIns.follow(PaymentActivity.class, 60000);
        WebView wv = p.findViewById(R.id.wv_payment);
        // The card's bank asks for the code there, told where to send the buyer when done.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "https://secure.bank.example/acs?return=" + Services.pay_success(app));
        // A success address inside another page's query does not count: no screen is started, the
        // payment screen stays open, and the cart keeps both lines.
        assertNull(shadowOf(p).getNextStartedActivity());
        assertFalse(p.isFinishing());
        assertEquals(2, ShoppingCart.get_cart(app).length());
    }

    /** Opens net banking once the bank list and the rules have answered; returns its bank spinner. */
    private static Spinner openNetBanking(LongCheckoutActivity a) {
        // The bank list and the rules must both have answered before the row is opened.
        assertTrue(StandIns.idleUntil(CheckoutTest::quiet, 60000));
        a.findViewById(R.id.netbank_liner).performClick();
        return a.findViewById(R.id.spinner_netbanks);
    }

    @Test
    public void anItemsBankOfferListsOnlyItsBanks() throws Exception {
        // ZW104's offer: net banking through City Bank only.
        ShoppingCart.set_cart(app, new JSONArray().put(line("ZW104", "M", 1299)).put(line("ZW103", "S", 599)));
        signIn("110001");
        Spinner banks = openNetBanking(checkout());
        // Only the bank that the ZW104 offer names is listed.
        assertEquals(1, banks.getAdapter().getCount());
        assertEquals("City Bank", banks.getAdapter().getItem(0));
    }

    @Test
    public void netBankingPaidWithNoBankListedSaysSo() throws Exception {
        JSONArray served = shop.data.getJSONArray("banks");
        // The shop's bank list is emptied for this test and put back in finally, even when an
        // assertion fails.
        shop.data.put("banks", new JSONArray());
        try {
            signIn("110001");
            LongCheckoutActivity a = checkout();
            openNetBanking(a);
            // Paying with no bank to choose shows the dialog and starts nothing.
            a.findViewById(R.id.btn_netbanking).performClick();
            assertEquals("Looks like we encountered a problem. Please try again in a few seconds", dialogText());
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            shop.data.put("banks", served);
        }
    }

    private static int logo(View row) {
        // Reads the solid colour of the GradientDrawable in the row's cardimage, which the test
        // compares between rows.
        return ((GradientDrawable) ((ImageView) row.findViewById(R.id.cardimage)).getDrawable()).getColor().getDefaultColor();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A list hands a row's view back to its adapter for another position: it must then look as a fresh row. */
    @Test
    public void recycledRowsShowTheirOwnCardLogoAndSaving() throws Exception {
        signIn("110001");
        // Replaces the user's cards with three of different types, each with its own token, so the
        // adapter's rows differ in logo.
        JSONArray cards = shop.users.get(EMAIL).put("cards", new JSONArray()).getJSONArray("cards");
        for (String type : new String[] {"VISA", "MASTER", "AMEX"})
            cards.put(new JSONObject().put("l", "1111").put("c", "411111XXXXXX1111").put("t", type).put("m", "CC").put("g", "standin")
                    .put("b", type).put("tk1", "tk-" + type).put("tk2", "").put("tk3", ""));
        LongCheckoutActivity a = checkout();
        assertTrue(StandIns.idleUntil(() -> a.adapter != null && a.adapter.getCount() == 3, 60000));
        ViewGroup parent = new LinearLayout(a);
        for (int p = 1; p < 3; p++)
            assertEquals(logo(a.adapter.getView(p, null, parent)), logo(a.adapter.getView(p, a.adapter.getView(p - 1, null, parent), parent)));

        // The offer info opens a popup listing the savings, whose last row is the total.
        a.findViewById(R.id.offerinfo).performClick();
        Adapter savings = a.listPopupWindow.getListView().getAdapter();
        int last = savings.getCount() - 1;
        assertTrue(last > 0);
        // The last row drawn into the first row's view must read Total and show the same amount as
        // a freshly drawn last row.
        View recycled = savings.getView(last, savings.getView(0, null, parent), parent);
        assertEquals("Total", text(recycled, R.id.popuptext));
        assertEquals(text(savings.getView(last, null, parent), R.id.amount), text(recycled, R.id.amount));
    }
}
