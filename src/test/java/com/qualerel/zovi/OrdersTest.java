/*
 * Exercises the order screens against the shop server. Each test places an order through
 * placeOrder, then changes the server's stored JSON for that order (status, delivery, per-item
 * return fields) to reach the state under test. Only after that does it open MyOrders,
 * MyOrderDetail or CustomerBankActivity. Assertions read both the views and the server's users and
 * orders; the tests rely on those JSON objects being the ones the server keeps, so a wait can
 * watch a field change in place. Cancel and exchange share one path: the cancel/exchange button
 * shows the item rows or whole-order reason, submit picks a reason and sends, and the edit goes to
 * CustomerBankActivity.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.shop.ShopStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, order detail, cancel, exchange and refund bank details, and the static pages, against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * One account is used throughout; placeOrder creates it only once, so a second order in the
     * same test is placed for the same user.
     */
    private static final String EMAIL = "asha@example.com";
    private ShopStandIn shop;
    private Application app;

    @Before
    public void setUp() throws Exception {
        shop = StandIns.startWithConfig();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in (as the app records a sign-in) and places a cash on delivery order of two lines
     * through the app's own Payment.pay_cod, as LongCheckoutActivity calls it; returns its id.
     */
    private String placeOrder() throws Exception {
        // Guarded so trackModeListsOnlyOrdersOnTheirWay can place two orders without adding the
        // user twice.
        if (!shop.users.containsKey(EMAIL)) shop.addUser(EMAIL, "secret", "Asha", "Rao", false);
        // The sign-in answer from the server is stored through Account.signed_in, so later
        // requests by the app are made as this user.
        Account.signed_in(app, EMAIL, shop.signIn(EMAIL));
        // This saved default address is the one the orders are delivered to. The list header shows
        // the name and street first, and the detail shows area, city and state.
        Common.save_pref(app, R.id.default_address, new JSONObject().put("id", "1").put("address_zip", "110001")
                .put("user_recepient_name", "Asha Rao").put("address_street", "12 Park Street").put("address_area", "Janpath")
                .put("address_landmarks", "").put("city_name", "New Delhi").put("state_name", "Delhi").put("city_id", "1")
                .put("phone_number", "9876543210").toString());
        JSONArray cart = new JSONArray();
        for (String[] l : new String[][] {{"ZW101", "M"}, {"ZW103", "S"}})
            cart.put(new JSONObject().put("sku", l[0] + "-" + l[1]).put("option", l[0]).put("quantity", 1).put("mrp", "0")
                    .put("size", l[1]).put("title", l[0]).put("tags", new JSONArray()).put("thumb", ""));
        ShoppingCart.set_cart(app, cart);
        // A one-slot array lets the anonymous handler pass its response back out to this method.
        JSONObject[] placed = new JSONObject[1];
        Payment.pay_cod(app, new JSONObject().put("phone", "9876543210").put("username", EMAIL), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                placed[0] = response;
            }
        });
        // Only onSuccess is overridden, so a failed order shows up here as a timeout rather than
        // an error.
        assertTrue(StandIns.idleUntil(() -> placed[0] != null, 60000));
        return placed[0].getString("order_id");
    }

    private JSONObject stored(String oid) throws Exception {
        // Searches the server's list for this user; changes made to the returned object are what
        // later screens load.
        for (JSONObject o : shop.orders.get(EMAIL)) if (o.getString("_id").equals(oid)) return o;
        throw new AssertionError("no order " + oid);
    }

    /** Marks the order delivered, as the courier's updates would: a forward shipment, and a last day to cancel ahead. */
    private JSONObject deliver(String oid) throws Exception {
        // The last day to cancel is set far ahead so cancel and exchange stay offered; ddlv is the
        // delivery time the detail formats as month and day.
        return stored(oid).put("osts", "delivered").put("dlstcan", "2099-01-31")
                .put("dms", new JSONObject().put("fwd", new JSONObject().put("1", new JSONObject().put("ddlv", "2026-03-05 10:00:00"))));
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private MyOrderDetail openDetail(String oid) {
        MyOrderDetail d = StandIns.launch(new Intent(app, MyOrderDetail.class).putExtra("oid", oid));
        // The order id view is filled only after the detail answer, so a matching id marks the
        // screen as loaded.
        assertTrue(StandIns.idleUntil(() -> oid.equals(text(d, R.id.order_id)), 60000));
        return d;
    }

    private MyOrders openOrders(int mode) {
        return StandIns.launch(new Intent(app, MyOrders.class).putExtra("MY_ORDERS_MODE", mode));
    }

    private static ViewGroup headers(MyOrders list) {
        return list.findViewById(R.id.order_headers);
    }

    /** Picks the first reason in the spinner and sends the request on to CustomerBankActivity. */
    private CustomerBankActivity submit(MyOrderDetail d, View row, int spinner) {
        ((Spinner) (row == null ? d.findViewById(spinner) : row.findViewById(spinner))).setSelection(1);
        d.findViewById(R.id.btn_init_cancellation).performClick();
        // The edit reaches CustomerBankActivity as an extra; whether that screen sends it at once
        // or waits for bank details depends on the case, as the tests below show.
        return StandIns.follow(CustomerBankActivity.class, 60000);
    }

    @Test
    public void orderPlacedByCheckoutIsListedAndItsDetailShowsItsItemsAndAmount() throws Exception {
        String oid = placeOrder();
        MyOrders list = openOrders(MyOrders.ALL_MY_ORDERS);
        assertTrue(StandIns.idleUntil(() -> headers(list).getChildCount() == 1, 60000));
        View header = headers(list).getChildAt(0);
        assertEquals(oid, text(header, R.id.order_id));
        // The sum of both lines as priced by the server.
        assertEquals("1398", text(header, R.id.order_total_value));
        assertEquals("confirmed", text(header, R.id.tv_other_status));
        assertTrue(text(header, R.id.adress).startsWith("Asha Rao, 12 Park Street"));
        // One thumbnail per ordered line.
        assertEquals(2, ((ViewGroup) header.findViewById(R.id.ll_images)).getChildCount());

        header.performClick();
        MyOrderDetail d = StandIns.follow(MyOrderDetail.class, 60000);
        assertTrue(StandIns.idleUntil(() -> oid.equals(text(d, R.id.order_id)), 60000));
        assertEquals("1398", text(d, R.id.tptc));
        assertEquals("Janpath, New Delhi, Delhi", text(d, R.id.area));
        ViewGroup items = d.findViewById(R.id.ordered_items);
        assertEquals(2, items.getChildCount());
        assertEquals("M", text(items.getChildAt(0), R.id.size));
        assertEquals("S", text(items.getChildAt(1), R.id.size));
        // Not yet shipped: tracking has nothing to show.
        assertEquals(View.GONE, d.findViewById(R.id.btn_track_order).getVisibility());
    }

    @Test
    public void cancellingTheWholeOrderBeforeShippingChangesItsStatus() throws Exception {
        String oid = placeOrder();
        MyOrderDetail d = openDetail(oid);
        // The cancel button is offered while the order is only confirmed.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_cancel_button).getVisibility());
        d.findViewById(R.id.btn_cancel_exchange).performClick();
        // Before shipping only the whole order may be cancelled, with one reason.
        assertFalse(d.findViewById(R.id.chk_cancel_full).isEnabled());
        submit(d, null, R.id.spinner_global_reason);
        // Waits for the edit to reach the server before reopening the list, so the list loads the
        // new status.
        assertTrue(StandIns.idleUntil(() -> shop.http.requests().stream().anyMatch(r -> r.path.equals("/order/edit")), 60000));

        MyOrders list = openOrders(MyOrders.ALL_MY_ORDERS);
        assertTrue(StandIns.idleUntil(() -> headers(list).getChildCount() == 1, 60000));
        assertEquals(View.VISIBLE, headers(list).getChildAt(0).findViewById(R.id.order_status_cancelled).getVisibility());
        // Items are keyed from 1 in cart order, and the chosen reason is recorded on the second
        // one.
        assertEquals("Ordered by mistake", stored(oid).getJSONObject("items").getJSONObject("2").getString("retrs"));
    }

    @Test
    public void signedOutMyOrdersAsksForSignInAndComesBackToTheSameList() throws Exception {
        shop.addUser(EMAIL, "secret", "Asha", "Rao", false);
        // Signed out, MyOrders finishes itself and opens LoginActivity with CALLER set, so the
        // sign-in can return to it.
        MyOrders list = openOrders(MyOrders.TRACK_MY_ORDER);
        LoginActivity login = StandIns.follow(LoginActivity.class, 60000);
        assertTrue(list.isFinishing());
        assertEquals("MyOrders", login.getIntent().getStringExtra("CALLER"));
        ((EditText) login.findViewById(R.id.username)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        MyOrders back = StandIns.follow(MyOrders.class, 60000);
        // The mode comes back unchanged, showing the list was reopened as first asked.
        assertEquals(MyOrders.TRACK_MY_ORDER, back.getIntent().getIntExtra("MY_ORDERS_MODE", 0));
        // Signed in now, with nothing on its way.
        assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Looks like you don't have any to track...".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 60000));
    }

    @Test
    public void trackModeListsOnlyOrdersOnTheirWay() throws Exception {
        placeOrder();
        String shipped = placeOrder();
        // Only the second order is marked shipped; the first stays confirmed and must be left out
        // of track mode.
        stored(shipped).put("osts", "shipped");
        MyOrders list = openOrders(MyOrders.TRACK_MY_ORDER);
        assertTrue(StandIns.idleUntil(() -> headers(list).getChildCount() == 1, 60000));
        assertEquals(shipped, text(headers(list).getChildAt(0), R.id.order_id));
    }

    @Test
    public void cashOnDeliveryRefundAfterDeliveryTakesTheBankDetailsAndCancelsTheItem() throws Exception {
        String oid = placeOrder();
        // One item was already cancelled after delivery; the other is cancelled now.
        deliver(oid).getJSONObject("items").getJSONObject("1").put("rettyp", "cancelled").put("retrs", "Size or fit is not right");
        MyOrderDetail d = openDetail(oid);
        assertEquals("Mar 05", text(d, R.id.ddlv));
        d.findViewById(R.id.link_track).performClick();
        // The track link is built from the order id and the phone number given at checkout.
        assertEquals("https://shop.example/trackr/" + oid + "/9876543210", shadowOf(d).getNextStartedActivity().getStringExtra("url"));

        d.findViewById(R.id.btn_cancel_exchange).performClick();
        ViewGroup rows = d.findViewById(R.id.ll_items_to_cancel_container);
        // One row only: the cancelled item is not offered again.
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.rad_cancel).performClick();
        CustomerBankActivity bank = submit(d, rows.getChildAt(0), R.id.spinner_cancel_reason);
        Spinner banks = bank.findViewById(R.id.spinner_netbanks);
        // Waits for both the bank list and the refund check, so the check below that nothing was
        // sent is not passed just by being early.
        assertTrue(StandIns.idleUntil(() -> banks.getAdapter() != null
                && shop.http.requests().stream().anyMatch(r -> r.path.equals("/order/refund-check")), 60000));
        // Cash on delivery with no account on file: nothing is sent until the details are given.
        assertTrue(shop.http.requests().stream().noneMatch(r -> r.path.equals("/order/edit")));
        ((EditText) bank.findViewById(R.id.account_name)).setText("Asha Rao");
        ((EditText) bank.findViewById(R.id.account_number)).setText("001234567890");
        ((EditText) bank.findViewById(R.id.ifsc_code)).setText("CITY0000123");
        // Bank spinner index 1 is saved as bank_id 2, so the id sent is not the spinner position.
        banks.setSelection(1);
        bank.findViewById(R.id.btn_save_bank_details).performClick();
        JSONObject user = shop.users.get(EMAIL), order = stored(oid);
        // Saving stores the bank on the user and then sends the cancel; with the other item
        // already cancelled, the order status turns cancelled.
        assertTrue(StandIns.idleUntil(() -> user.has("bank") && "cancelled".equals(order.optString("osts")), 60000));
        assertEquals("001234567890", user.getJSONObject("bank").getString("account_number"));
        assertEquals(2, user.getJSONObject("bank").getInt("bank_id"));
    }

    @Test
    public void exchangeAfterDeliveryOffersTheSizesInStockAndRecordsTheChosenOne() throws Exception {
        String oid = placeOrder();
        deliver(oid);
        MyOrderDetail d = openDetail(oid);
        d.findViewById(R.id.btn_cancel_exchange).performClick();
        View row = ((ViewGroup) d.findViewById(R.id.ll_items_to_cancel_container)).getChildAt(0);
        row.findViewById(R.id.rad_exchange).performClick();
        Spinner sizes = row.findViewById(R.id.spinner_exchange_size);
        // The exchange sizes come by their own request, made only after the exchange option is
        // picked.
        assertTrue(StandIns.idleUntil(() -> sizes.getAdapter() != null, 60000));
        // Three entries, and index 2 is the one recorded as L.
        assertEquals(3, sizes.getAdapter().getCount());
        sizes.setSelection(2);
        submit(d, row, R.id.spinner_cancel_reason);
        JSONObject item = stored(oid).getJSONObject("items").getJSONObject("1");
        assertTrue(StandIns.idleUntil(() -> item.has("rettyp"), 60000));
        assertEquals("exchanged", item.getString("rettyp"));
        assertEquals("L", item.getString("exsize"));
        // An exchange leaves the order's status as delivered.
        assertEquals("delivered", stored(oid).getString("osts"));
    }

    @Test
    public void exchangeWhoseSizesHaveNotComeBackHoldsBackTheCancelOfAnotherRow() throws Exception {
        String oid = placeOrder();
        deliver(oid);
        MyOrderDetail d = openDetail(oid);
        d.findViewById(R.id.btn_cancel_exchange).performClick();
        ViewGroup rows = d.findViewById(R.id.ll_items_to_cancel_container);
        View exchange = rows.getChildAt(0), cancel = rows.getChildAt(1);
        // Sent before the sizes in stock have come back.
        exchange.findViewById(R.id.rad_exchange).performClick();
        ((Spinner) exchange.findViewById(R.id.spinner_cancel_reason)).setSelection(4);
        cancel.findViewById(R.id.rad_cancel).performClick();
        ((Spinner) cancel.findViewById(R.id.spinner_cancel_reason)).setSelection(1);
        // Clicked before the sizes have loaded: a dialog must ask for the size, and nothing is
        // started, not even the cancel of the other row.
        d.findViewById(R.id.btn_init_cancellation).performClick();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please select your size to complete exchange", asked == null ? null : String.valueOf(shadowOf(asked).getMessage()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // With the sizes in, both rows go together.
        Spinner sizes = exchange.findViewById(R.id.spinner_exchange_size);
        assertTrue(StandIns.idleUntil(() -> sizes.getAdapter() != null, 60000));
        d.findViewById(R.id.btn_init_cancellation).performClick();
        // The second click, made once the sizes are in, sends one edit holding both rows, read
        // back from the edit_order_obj extra.
        JSONObject sent = new JSONObject(StandIns.follow(CustomerBankActivity.class, 60000).getIntent().getStringExtra("edit_order_obj"));
        assertEquals(1, sent.getJSONArray("exchange_items").length());
        assertEquals(1, sent.getJSONArray("cancel_items").length());
    }

    @Test
    public void bankDetailsSavedWhenTheBanksHaveNotLoadedAskForTheBank() throws Exception {
        String oid = placeOrder();
        deliver(oid);
        // The shop does not answer, so the bank list never comes.
        shop.http.setDown(true);
        CustomerBankActivity bank = StandIns.launch(new Intent(app, CustomerBankActivity.class).putExtra("oid", oid)
                .putExtra("osts", "delivered").putExtra("cancel_full", false).putExtra("edit_order_obj", "{}"));
        // Waits until the HTTP client's pool has no active task and nothing queued, so the failed
        // bank list has fully settled before the save.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) HTTPClient.client.getThreadPool();
        assertTrue(StandIns.idleUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty(), 60000));
        bank.findViewById(R.id.btn_save_bank_details).performClick();
        // With no bank list no bank can be chosen, so the save is refused and the screen stays
        // open.
        assertEquals("Please select your bank", ShadowToast.getTextOfLatestToast());
        assertFalse(bank.isFinishing());
    }

    @Test
    public void bankDetailsSavedAfterAWholeOrderCancelSendTheCancelOnce() throws Exception {
        String oid = placeOrder();
        MyOrderDetail d = openDetail(oid);
        d.findViewById(R.id.btn_cancel_exchange).performClick();
        CustomerBankActivity bank = submit(d, null, R.id.spinner_global_reason);
        Spinner banks = bank.findViewById(R.id.spinner_netbanks);
        JSONObject order = stored(oid), user = shop.users.get(EMAIL);
        // The whole order is cancelled at once; the user then gives bank details as well.
        assertTrue(StandIns.idleUntil(() -> banks.getAdapter() != null && "cancelled".equals(order.optString("osts")), 60000));
        ((EditText) bank.findViewById(R.id.account_name)).setText("Asha Rao");
        ((EditText) bank.findViewById(R.id.account_number)).setText("001234567890");
        ((EditText) bank.findViewById(R.id.ifsc_code)).setText("CITY0000123");
        banks.setSelection(1);
        bank.findViewById(R.id.btn_save_bank_details).performClick();
        assertTrue(StandIns.idleUntil(() -> user.has("bank"), 60000));
        // A short wait expected to time out; it gives a second /order/edit time to appear, and the
        // next line asserts that none did.
        StandIns.idleUntil(() -> requests("/order/edit") > 1, 3000);
        assertEquals(1, requests("/order/edit"));
    }

    private long requests(String path) {
        // Counts the recorded requests whose path matches exactly.
        return shop.http.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void orderDetailWithoutAnOrderIdClosesWithoutAskingTheServer() {
        Activity d = StandIns.launch(new Intent(app, MyOrderDetail.class));
        // The condition is always false, so this just lets 300 ms of work run, and its result is
        // ignored.
        StandIns.idleUntil(() -> false, 300);
        assertTrue(d.isFinishing());
        // With no oid the screen finishes and never requests the order detail.
        assertTrue(shop.http.requests().stream().noneMatch(r -> r.path.equals("/services/order/detail")));
    }

    @Test
    public void termsPageKeepsStaticLinksAndSendsShopLinksToTheirScreens() throws Exception {
        String terms = Services.terms_conditions(app);
        BrowserActivity b = StandIns.launch(new Intent(app, BrowserActivity.class).putExtra("url", terms));
        WebView wv = b.findViewById(R.id.wv_browser);
        ShadowWebView browser = shadowOf(wv);
        assertEquals(terms, browser.getLastLoadedUrl());
        List<String> links = links(terms);
        String privacy = links.get(0);
        // A static page stays in the browser; a tag page opens its catalogue; an option opens its detail.
        browser.getWebViewClient().shouldOverrideUrlLoading(wv, privacy);
        assertEquals(privacy, browser.getLastLoadedUrl());
        assertNull(shadowOf(b).getNextStartedActivity());
        browser.getWebViewClient().shouldOverrideUrlLoading(wv, links.get(1));
        assertEquals("new-arrivals", shadowOf(b).getNextStartedActivity().getStringExtra("tag"));
        // The option link is the second link on the privacy page, fetched the same way.
        browser.getWebViewClient().shouldOverrideUrlLoading(wv, links(privacy).get(1));
        assertEquals("ZW101", shadowOf(b).getNextStartedActivity().getStringExtra("option"));
    }

    /** The links of a page as the browser would fetch it. */
    private List<String> links(String url) throws Exception {
        // Goes through the shop server as an HTTP proxy, so the page's host name reaches it
        // without any name lookup.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", shop.http.port())));
        assertEquals(200, c.getResponseCode());
        // Collects single-quoted href values in page order.
        Matcher m = Pattern.compile("href='([^']+)'").matcher(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        List<String> out = new ArrayList<>();
        while (m.find()) out.add(m.group(1));
        return out;
    }
}
