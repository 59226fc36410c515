/*
 * Starts the app through the splash under Robolectric against the shop from StandIns.start() and
 * checks home, its blocks, the side menu and the more menu. Most tests go through startApp, which
 * launches the main activity and waits for HomeActivity; menu entries are found by their shown
 * text. The side menu lives in the static Common.menu_scroll_view, so tests check which screen
 * built it last and that its taps still start the right catalogue. Started activities are taken
 * from the application shadow's queue, each call returning the next started intent in order.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.shop.ShopStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, config, home with its header and side menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ShopStandIn shop;

    @Before
    public void setUp() {
        shop = StandIns.start();
    }

    private HomeActivity startApp() {
        StandIns.launchMain();
        // follow waits up to 60000 ms for the splash to hand over to HomeActivity and returns it.
        return StandIns.follow(HomeActivity.class, 60000);
    }

    @Test
    public void startReachesHomeWithTheConfigMenuWhoseBlocksOpenTheirCatalogues() {
        HomeActivity home = startApp();
        ViewGroup blocks = home.findViewById(R.id.ll_home_blocks);
        // containsAll lets the block order vary and extra blocks appear.
        assertTrue(StandIns.texts(blocks)
                .containsAll(java.util.Arrays.asList("women", "men", "Whats New", "Factory Outlet Store")));
        // A first start in a fresh test counts one session.
        assertEquals("1", Common.get_pref(home, R.id.total_sessions));
        // Each block is tapped from the same home; the catalogue each tap opens must fill its grid
        // with at least one option.
        for (int i = 0; i < blocks.getChildCount(); i++) {
            blocks.getChildAt(i).performClick();
            GridView options = StandIns.follow(CatalogueActivity.class, 60000).findViewById(R.id.grid_catalogue);
            assertTrue(StandIns.idleUntil(() -> options.getAdapter() != null && options.getCount() > 0, 60000));
        }
    }

    @Test
    public void withTheShopDownTheSplashStaysWithItsDialog() {
        // With the shop down the splash must show its error dialog, stay open and start nothing.
        shop.http.setDown(true);
        Activity splash = StandIns.launchMain();
        assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uh Oh!!", shadowOf(dialog).getTitle().toString());
        assertFalse(splash.isFinishing());
        // getNextStartedActivity gives null when no activity was started, so home was never
        // reached.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void menuButtonOpensTheSideMenuAndATagEntryOpensItsCatalogue() {
        HomeActivity home = startApp();
        assertFalse(home.getSlidingMenu().isMenuShowing());
        home.findViewById(R.id.ico_menu_btn).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        assertEquals(View.VISIBLE, Common.menu_scroll_view.getVisibility());

        // The entry is found by its exact text; the started intent is read, not followed, so the
        // next check starts from the same menu.
        find(Common.menu_scroll_view, "TOPS").performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CatalogueActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("women-tops", next.getStringExtra("tag"));

        find(Common.menu_scroll_view, "LOOKBOOK").performClick(); // a static page: the women entry's blocks
        HomeActivity page = StandIns.follow(HomeActivity.class, 60000);
        ViewGroup blocks = page.findViewById(R.id.ll_home_blocks);
        // Blocks are compared in order; the third, Kurta Top, opens option ZW201 directly.
        assertEquals(java.util.Arrays.asList("Tops", "Dresses", "Kurta Top"), StandIns.texts(blocks));
        blocks.getChildAt(2).performClick();
        assertEquals("ZW201", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("option"));
    }

    @Test
    public void aMenuBuiltByAnEndedScreenIsBuiltAgainByTheNextOne() {
        HomeActivity first = startApp();
        first.finish(); // back on the home screen leaves the app; its process lives on
        HomeActivity home = startApp();
        // assertSame on the view's context shows the menu was rebuilt by the new screen instead of
        // kept from the finished one.
        assertSame(home, Common.menu_scroll_view.getContext());
        home.finish();
        // DetailActivity launched on its own must also rebuild the shared menu.
        DetailActivity detail = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("option", "ZW201"));
        assertSame(detail, Common.menu_scroll_view.getContext());
        // A row built by DetailActivity must still open the tag's catalogue.
        find(Common.menu_scroll_view, "TOPS").performClick();
        assertEquals("women-tops", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("tag"));
    }

    @Test
    public void moreMenuSharesAndRatesTheApp() {
        HomeActivity home = startApp();
        Intent share = moreMenu(home, "Share app");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps an ACTION_SEND whose text must contain the store link.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));

        Intent rate = moreMenu(home, "Rate app");
        assertEquals("market://details?id=com.qualerel.zovi", rate.getDataString());
    }

    @Test
    public void aRecycledProfileMenuRowShowsItsOwnItem() throws Exception {
        // A signed-in user puts the profile row first in the more menu, which the recycling check
        // below depends on.
        shop.addUser("asha@shop.example", "secret", "Asha", "Rao", true);
        StandIns.signIn(shop, "asha@shop.example");
        // HomeActivity is launched directly here, so Common.home_json is filled from the shop
        // config beforehand.
        Common.home_json = shop.config();
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.more_menu).performClick();
        ListView menu = home.listPopupWindow.getListView();
        View row = menu.getAdapter().getView(0, null, menu); // the signed-in user's row, which keeps its taps
        row = menu.getAdapter().getView(1, row, menu); // scrolled: the list hands it back for another row
        assertEquals("Track My Order", ((TextView) row.findViewById(R.id.menu_name)).getText().toString());
        // The recycled row must show its new item and not keep the profile row's clickable state.
        assertFalse(row.isClickable());
    }

    /** Taps the more menu's row and gives the activity it starts. */
    private static Intent moreMenu(HomeActivity home, String row) {
        home.findViewById(R.id.more_menu).performClick();
        ListView menu = home.listPopupWindow.getListView();
        // The row's position is taken from its label in home.Item_name.
        int i = home.Item_name.indexOf(row);
        // A freshly built row is passed as the clicked view; position i selects the item.
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View find(View v, String text) {
        // Depth-first search by exact text, returning the first match in child order or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
