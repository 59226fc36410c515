/*
 * Drives the cart screen under Robolectric against a ShopStandIn, storing lines the way the detail
 * screen would and then reading prices, totals and shipping from the drawn rows. Most tests store
 * lines with add and open the screen with openCart, which waits until every row and the total are
 * drawn. They then click remove or checkout and read the next started activity, the latest dialog
 * or toast, or the stored cart. Several tests turn the shop's HTTP side down partway through to
 * see what the screen does when a request gets no answer. Amounts are compared as the text the
 * views show.
 */
package com.qualerel.zovi;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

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

import standin.http.Request;
import standin.shop.ShopStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart screen against the shop stand-in: pricing, removal, the minimum order and sold-out lines. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * Set in setUp. Tests read its option data and request log, and put users and sessions into it
     * directly.
     */
    private ShopStandIn shop;
    /**
     * The Robolectric application, used as context for the cart and preference helpers.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets the shop returned here, and the users, sessions and down switch a test
        // sets go on it.
        shop = StandIns.startWithConfig();
        app = RuntimeEnvironment.getApplication();
    }

    /** Adds a line as DetailActivity.add_sku_to_cart builds it from the option's detail. */
    private void add(String option, String size) throws Exception {
        // Name, mrp, tags and image index come from the shop's own option data, so the line agrees
        // with what the shop knows of the option. An option missing there throws JSONException
        // before anything is stored.
        JSONObject o = shop.data.getJSONObject("options").getJSONObject(option);
        // The sku joins option and size with a dash, e.g. ZW105 and L give ZW105-L, the form the
        // sold_out extra names later. Quantity is always 1.
        JSONObject item = new JSONObject().put("sku", option + "-" + size).put("option", option).put("quantity", 1)
                .put("mrp", o.getString("mrp")).put("size", size).put("title", o.getString("name")).put("tags", o.getJSONArray("tags"))
                .put("thumb", Services.get_thumb_img_url(option, o.getJSONObject("imgs").getInt("d")));
        // The handler ignores the answer. A test that needs the shop to have heard of the line
        // waits on its request log instead.
        ShoppingCart.add_to_cart(app, item, new JsonHttpResponseHandler());
    }

    private ShoppingCartActivity openCart(int lines) {
        ShoppingCartActivity cart = StandIns.launch(new Intent(app, ShoppingCartActivity.class));
        // Rows and total are drawn only after the shop answers, so this idles until the count
        // matches and the total is filled in. A different count fails after up to 60 seconds.
        assertTrue(StandIns.idleUntil(() -> rows(cart).getChildCount() == lines && !total(cart).isEmpty(), 60000));
        return cart;
    }

    private static LinearLayout rows(ShoppingCartActivity cart) {
        return (LinearLayout) cart.findViewById(R.id.ll_cart_items);
    }

    private static String total(ShoppingCartActivity cart) {
        return text(cart.findViewById(R.id.current_order_value));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String price(ShoppingCartActivity cart, int row) {
        // Reads the current_value text of the row at that index, which is the line's selling
        // price. Rows keep the order in which lines were added.
        return text(rows(cart).getChildAt(row).findViewById(R.id.current_value));
    }

    private static String dialogAfterCheckout(ShoppingCartActivity cart) {
        cart.findViewById(R.id.btn_checkout).performClick();
        // Checkout must have been refused with no activity started, so the message returned is the
        // reason given.
        assertNull(shadowOf(cart).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void twoOptionsArePricedAndGoToCheckout() throws Exception {
        add("ZW101", "S");
        add("ZW103", "M");
        ShoppingCartActivity cart = openCart(2);
        assertEquals("799", price(cart, 0));
        assertEquals("599", price(cart, 1));
        // 799 + 599 = 1398. No shipping is added because the order is over the free-shipping
        // limit.
        assertEquals("1398", total(cart));
        // Over the free-shipping limit: FREE beside the struck-through charge, which counts as saved.
        assertEquals("FREE", text(cart.findViewById(R.id.ship_charge_amount)));
        assertEquals("50", text(cart.findViewById(R.id.old_ship_charge_amount)));

        cart.findViewById(R.id.btn_checkout).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(LongCheckoutActivity.class.getName(), next.getComponent().getClassName());
        // The 50 shipping not charged is passed to checkout as savings_amount, alongside the total
        // and the line count.
        assertEquals(1398, next.getIntExtra("order_amount", 0));
        assertEquals(2, next.getIntExtra("cart_length", 0));
        assertEquals(50, next.getIntExtra("savings_amount", 0));
    }

    @Test
    public void removingRepricesAndAnEmptiedCartGoesBack() throws Exception {
        add("ZW101", "S");
        add("ZW103", "M");
        ShoppingCartActivity cart = openCart(2);

        // Removing the 799 line leaves 599, now under the free-shipping limit, so the total is 599
        // + 50 = 649 and the charge shows 50 instead of FREE.
        rows(cart).getChildAt(0).findViewById(R.id.remove_cart_item).performClick();
        assertTrue(StandIns.idleUntil(() -> "649".equals(total(cart)) && rows(cart).getChildCount() == 1, 60000));
        assertEquals("599", price(cart, 0));
        assertEquals("50", text(cart.findViewById(R.id.ship_charge_amount)));
        // The stored cart drops the line too, not just the drawn row.
        assertEquals(1, ShoppingCart.get_cart(app).length());

        // Removing the last line closes the screen, and the saved cart_count preference reads 0.
        rows(cart).getChildAt(0).findViewById(R.id.remove_cart_item).performClick();
        assertTrue(cart.isFinishing());
        assertEquals("0", Common.get_pref(app, R.id.cart_count));
    }

    @Test
    public void aRemovalThatGetsNoAnswerLeavesTheCartAndSaysSo() throws Exception {
        add("ZW101", "S");
        add("ZW103", "M");
        ShoppingCartActivity cart = openCart(2);
        // The shop goes down only after the cart is drawn, so the remove request is the one that
        // goes unanswered.
        shop.http.setDown(true);
        rows(cart).getChildAt(0).findViewById(R.id.remove_cart_item).performClick();
        assertTrue(StandIns.idleUntil(cart::isFinishing, 60000));
        assertEquals("Something went wrong while trying to load your cart", ShadowToast.getTextOfLatestToast());
        // The stored cart has already lost the removed line although no answer came, and the
        // screen closes with the toast.
        assertEquals(1, ShoppingCart.get_cart(app).length());
    }

    @Test
    public void aLineTitledOutsideLatin1ReachesTheRulesAsStored() throws Exception {
        add("ZW101", "S");
        JSONArray lines = ShoppingCart.get_cart(app);
        // The en dash lies outside Latin-1. The line is rewritten in storage rather than through
        // add, so the title that must reach the rules is exactly the stored one.
        lines.getJSONObject(0).put("title", "Red Striped Top – Kurti");
        ShoppingCart.set_cart(app, lines);
        openCart(1);
        Request rules = null;
        // Keeps the latest PUT to /order/rules in the log. If none was sent, rules stays null and
        // the next line fails.
        for (Request r : shop.http.requests()) if (r.method.equals("PUT") && r.path.equals("/order/rules")) rules = r;
        // Compared against the body as the shop parsed it, so any change of encoding on the way
        // would show as a different title.
        assertEquals("Red Striped Top – Kurti", rules.json().getJSONObject("order").getJSONArray("items").getJSONObject(0).getString("title"));
    }

    @Test
    public void aCartUnderTheMinimumOrderIsRefused() throws Exception {
        // The minimum goes on the app's shared home data, not on the shop. Since 449 is under 500,
        // checkout must show the dialog.
        Common.home_json.put("minOrder", 500);
        add("ZW106", "S");
        ShoppingCartActivity cart = openCart(1);
        assertEquals("449", total(cart));
        assertEquals("You must order items above Rs. 500 to place an order", dialogAfterCheckout(cart));
    }

    @Test
    public void aSoldOutSizeIsMarkedAndBlocksCheckout() throws Exception {
        add("ZW105", "L");
        add("ZW101", "S");
        ShoppingCartActivity cart = openCart(2);
        // The sold-out mark arrives after the rows are drawn, once the shop reports ZW105-L's
        // stock, so it is waited on separately. The ZW101-S row stays GONE.
        assertTrue(StandIns.idleUntil(() -> rows(cart).getChildAt(0).findViewById(R.id.sold_out).getVisibility() == View.VISIBLE, 60000));
        assertEquals(View.GONE, rows(cart).getChildAt(1).findViewById(R.id.sold_out).getVisibility());
        assertEquals("Please remove sold out items from your cart", dialogAfterCheckout(cart));

        // The rules' recommendation for the line opens its option to pick another size.
        ((LinearLayout) cart.findViewById(R.id.ll_recommendations)).getChildAt(0).performClick();
        // Only the recommendation's click can have started this, because the checkout above was
        // refused without starting anything.
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ZW105", next.getStringExtra("option"));
    }

    @Test
    public void removingTheSoldOutLineThatTheCallerNamedLetsCheckoutGo() throws Exception {
        add("ZW105", "L");
        add("ZW101", "S");
        // The caller names sold-out skus as a JSON array in the sold_out extra, and the ZW105-L
        // row is already marked once the rows are drawn.
        ShoppingCartActivity cart = StandIns.launch(new Intent(app, ShoppingCartActivity.class).putExtra("sold_out", "[\"ZW105-L\"]"));
        assertTrue(StandIns.idleUntil(() -> rows(cart).getChildCount() == 2 && !total(cart).isEmpty(), 60000));
        assertEquals(View.VISIBLE, rows(cart).getChildAt(0).findViewById(R.id.sold_out).getVisibility());
        rows(cart).getChildAt(0).findViewById(R.id.remove_cart_item).performClick();
        // With the sold-out line gone only ZW101-S remains, so the total is 799 + 50 shipping =
        // 849 and checkout is let through.
        assertTrue(StandIns.idleUntil(() -> rows(cart).getChildCount() == 1 && "849".equals(total(cart)), 60000));
        cart.findViewById(R.id.btn_checkout).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(LongCheckoutActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anEliteUserGetsTheEliteDiscount() throws Exception {
        // The user record and session go straight into the shop, and the token is saved as
        // authToken, so the app acts as signed in without any login screen.
        shop.users.put("elite@shop.example", new JSONObject().put("user_name", "elite@shop.example").put("elite", true));
        shop.sessions.put("elite-token", "elite@shop.example");
        Common.save_pref(app, R.id.authToken, "elite-token");
        add("ZW102", "M");
        ShoppingCartActivity cart = openCart(1);
        // 10% of 799 is taken off as a hidden discount: the line still shows its selling price.
        assertEquals("799", price(cart, 0));
        // 10% of 799 is 79.9, which shows as (79) with the fraction dropped. Discounts are shown
        // in brackets.
        assertEquals("(79)", text(cart.findViewById(R.id.elite_discount_amount)));
        assertEquals("(200)", text(cart.findViewById(R.id.discount_amount)));
        assertEquals("770", total(cart));
    }

    @Test
    public void theHeaderCartOpensOnlyWithLines() throws Exception {
        HomeActivity home = StandIns.launch(new Intent(app, HomeActivity.class));
        home.findViewById(R.id.cart_container).performClick();
        // With no lines, the header cart starts nothing and only shows the toast.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Your cart is empty", ShadowToast.getTextOfLatestToast());

        add("ZW101", "S");
        // The same click opens the cart screen once a line is stored.
        home.findViewById(R.id.cart_container).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLastStockCheckThatGetsNoAnswerReportsItsFailure() throws Exception {
        add("ZW101", "S");
        // Waits until the shop has logged a request, so the request made by add is not the one cut
        // off by setDown.
        assertTrue(StandIns.idleUntil(() -> !shop.http.requests().isEmpty(), 60000));
        shop.http.setDown(true);
        // An array, so the anonymous handler can set the flag that the wait below reads.
        boolean[] failed = {false};
        // Only the string-body onFailure is overridden. The test passes once that is called for
        // the unanswered check.
        Inventory.check_inventory_last_time(app, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failed[0] = true;
            }
        });
        assertTrue(StandIns.idleUntil(() -> failed[0], 60000));
    }
}
