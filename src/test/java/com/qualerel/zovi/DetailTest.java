/*
 * Drives DetailActivity under Robolectric against the shop server started by
 * StandIns.startWithConfig. Each screen is opened by its option extra, and no check runs until its
 * size buttons have appeared. Tests then read and click views by id and poll with
 * StandIns.idleUntil for answers that arrive asynchronously. They check the intents started, the
 * toasts shown, the cart kept by ShoppingCart and the requests the server recorded. The last
 * pincode result lives in Account across screens, so setUp clears it before every test.
 */
package com.qualerel.zovi;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.shop.ShopStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product detail screen against the shop stand-in: information, images, pincode check, recommendations, add to cart. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * A new server is started for each test; its http recorder lets a test count requests by path
     * and switch the server down.
     */
    private ShopStandIn shop;

    @Before
    public void setUp() throws Exception {
        shop = StandIns.startWithConfig();
        // Without this, a pincode checked in one test would already show on the next test's detail
        // screen, since aValidPincode... shows the result carrying over to a new detail.
        Account.setCod_resposne(null); // the app keeps the last pincode result in memory only
    }

    /** Opens the option's detail and waits for its size buttons. */
    private static DetailActivity open(String option) {
        DetailActivity a = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("option", option));
        // The size buttons are built only after the product data arrives, so their presence marks
        // the screen as loaded; the 60-second limit makes a silent screen fail instead of hang.
        assertTrue(StandIns.idleUntil(() -> sizes(a).getChildCount() > 0, 60000));
        return a;
    }

    private static LinearLayout sizes(DetailActivity a) {
        return (LinearLayout) a.findViewById(R.id.ll_size_buttons);
    }

    /**
     * Buttons that are not visible are skipped, so a sold-out size that still has a button is left
     * out; for ZW105, with L sold out, the list comes out as S and M.
     */
    private static List<String> sizesShown(DetailActivity a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < sizes(a).getChildCount(); i++)
            if (sizes(a).getChildAt(i).getVisibility() == View.VISIBLE) out.add(text(sizes(a).getChildAt(i)));
        return out;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(DetailActivity a, int id) {
        return text(a.findViewById(id));
    }

    /**
     * Only fills the field and clicks the check row; checking the length of the pin and sending
     * the request are left to the activity's click handling.
     */
    private static void checkPincode(DetailActivity a, String pin) {
        ((TextView) a.findViewById(R.id.edittext_check_pin)).setText(pin);
        a.findViewById(R.id.check_liner).performClick();
    }

    @Test
    public void anOptionShowsItsInformationAndTheSizesInStock() {
        DetailActivity a = open("ZW105"); // Green Henley Top, L sold out
        assertEquals("Green Henley Top", text(a, R.id.product_name_desc));
        assertEquals("599", text(a, R.id.sell_price));
        assertEquals(View.VISIBLE, a.findViewById(R.id.old_price).getVisibility());
        assertEquals("799", text(a, R.id.mrp));
        assertEquals(Arrays.asList("S", "M"), sizesShown(a));
        assertEquals("1000", text(a, R.id.min_free_ship));
        // the counters come from the view metrics call, which counts this view
        assertTrue(StandIns.idleUntil(() -> text(a, R.id.view).equals("1"), 60000));
        // its size chart answers, so the chart page is shown below its link
        WebView chart = (WebView) a.findViewById(R.id.wv_size_chart);
        // Polled separately because the chart is loaded only after its own answer, which comes
        // back later than the detail data.
        assertTrue(StandIns.idleUntil(() -> "http://v4.shop.example/data/sizechart/tops.html".equals(shadowOf(chart).getLastLoadedUrl()), 60000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_size_chart).getVisibility());
    }

    @Test
    public void aRecommendationOpensItsOwnDetail() {
        DetailActivity a = open("ZW105");
        LinearLayout recos = (LinearLayout) a.findViewById(R.id.ll_recommendations);
        // Two recommendation groups are expected, and the first holds the other tops.
        assertTrue(StandIns.idleUntil(() -> recos.getChildCount() == 2, 60000));
        View group = recos.getChildAt(0);
        assertEquals("More Tops", text(group.findViewById(R.id.title)));
        assertEquals("799", text(group.findViewById(R.id.amount_2))); // ZW102, the second other top
        // Tapping the second tile must start a new detail for that option and finish this one, so
        // only one detail screen is kept at a time.
        group.findViewById(R.id.iv_2).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ZW102", next.getStringExtra("option"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aValidPincodeShowsItsCityDaysAndCodAndTheNextDetailKeepsIt() {
        DetailActivity a = open("ZW101");
        // The first check gives a city where cash on delivery is off; the second check below must
        // replace every field, not keep the first result.
        checkPincode(a, "781001");
        assertTrue(StandIns.idleUntil(() -> text(a, R.id.cityname).equals("Guwahati"), 60000));
        assertEquals("6 Days", text(a, R.id.cod_date));
        assertEquals("not available", text(a, R.id.cod_status_txt));

        checkPincode(a, "110001");
        assertTrue(StandIns.idleUntil(() -> text(a, R.id.cityname).equals("New Delhi"), 60000));
        assertEquals("3 Days", text(a, R.id.cod_date));
        assertEquals("available", text(a, R.id.cod_status_txt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tick_available).getVisibility());

        // No check is made on this screen, so the city can only come from the result kept in
        // Account by the last check on the other screen.
        DetailActivity b = open("ZM101");
        assertEquals("New Delhi", text(b, R.id.cityname));
        assertEquals(View.VISIBLE, b.findViewById(R.id.cod_check_layout).getVisibility());
    }

    @Test
    public void aFiveDigitPincodeIsRefusedAndAnUnknownOneIsInvalid() {
        DetailActivity a = open("ZW101");
        // Request count taken before the check; the same count afterwards shows the five-digit pin
        // was refused with no call made.
        int asked = shop.http.requests().size();
        checkPincode(a, "11000");
        assertEquals("Please enter a valid pincode", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, shop.http.requests().size());

        // Cleared so that the wait below is met only by a toast raised by the second check.
        ShadowToast.reset();
        checkPincode(a, "999999");
        assertTrue(StandIns.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 60000));
        assertEquals("Please enter a valid pincode", ShadowToast.getTextOfLatestToast());
        // An unknown pin stores no result, so a later detail screen has nothing to carry over.
        assertNull(Account.getCod_resposne());
    }

    @Test
    public void aCheckThatGetsNoAnswerAfterTheLookupClearsTheLoader() throws Exception {
        DetailActivity a = open("ZW101");
        checkPincode(a, "110001");
        // The lookup is answered; the check that its answer hands off to finds the shop down.
        long end = System.currentTimeMillis() + 60000;
        // Waits in real time rather than through idleUntil, so the server goes down right after
        // the lookup arrives and before the check that follows it is sent.
        while (shop.http.requests().stream().noneMatch(r -> r.path.startsWith("/services/dms/pincode/")) && System.currentTimeMillis() < end)
            Thread.sleep(10);
        shop.http.setDown(true);
        // Even though the second call fails, the check row must come back and the loader must be
        // hidden.
        assertTrue(StandIns.idleUntil(() -> a.findViewById(R.id.cod_check_layout).getVisibility() == View.VISIBLE, 60000));
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void addToCartNeedsASizeThenStoresTheLineAndOpensTheCart() throws Exception {
        DetailActivity a = open("ZW102");
        // With no size chosen, a toast is shown, no activity is started and the cart stays empty.
        a.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("Please select a size first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, ShoppingCart.get_cart(a).length());

        // The second button is M for ZW102; the stored sku joins option and size with a hyphen,
        // giving ZW102-M.
        sizes(a).getChildAt(1).performClick(); // M
        a.findViewById(R.id.btn_add_to_cart).performClick();
        JSONArray cart = ShoppingCart.get_cart(a);
        assertEquals(1, cart.length());
        JSONObject line = cart.getJSONObject(0);
        assertEquals("ZW102-M", line.getString("sku"));
        assertEquals("M", line.getString("size"));
        assertEquals("Blue Printed Top", line.getString("title"));
        assertEquals("999", line.getString("mrp"));
        // The cart count is kept in preferences under the R.id.cart_count key and goes from none
        // to 1.
        assertEquals("1", Common.get_pref(a, R.id.cart_count));
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAnImageOpensTheImagesOnIt() {
        DetailActivity a = open("ZW101");
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Three images; the pager moves to the second page so that the gallery's start position
        // can be checked.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false);
        // instantiateItem returns the fragment the adapter already holds for position 1, and its
        // view is the one that takes the click.
        DetailImageFrag page = (DetailImageFrag) pager.getAdapter().instantiateItem(pager, 1);
        page.getView().findViewById(R.id.detail_image).performClick();

        // The gallery receives the option as the extra opt and opens on the tapped index, page 1
        // of 3.
        DetailImages images = StandIns.follow(DetailImages.class, 60000);
        assertEquals("ZW101", images.getIntent().getStringExtra("opt"));
        ViewPager zoom = (ViewPager) images.findViewById(R.id.pager_detail_images);
        assertEquals(3, zoom.getAdapter().getCount());
        assertEquals(1, zoom.getCurrentItem());
    }
}
