/*
 * Drives the wishlist screens under Robolectric against the shop built in setUp, whose recorded
 * HTTP requests the tests can inspect. Each test signs the user in where it needs to, launches
 * activities from intents, and waits with StandIns.idleUntil for views, dialogs or toasts rather
 * than assuming the work is done. The add helper goes through openAdd and the detail: it waits for
 * the size buttons, starts AddToWishlist for a result, picks a size, confirms the dialog and hands
 * a result back to the detail. MyWishlist is then checked through its grid cells, and the sign-in
 * redirect and a failed send are covered as well.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.shop.ShopStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding an option's size to the wishlist from its detail, My wishlist, and opening an item from it, against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WishlistTest {
    /**
     * Used both by StandIns.signIn and when typed at the login screen, where it pairs with the
     * password registered in setUp.
     */
    private static final String EMAIL = "asha@example.com";
    private ShopStandIn shop;

    @Before
    public void setUp() throws Exception {
        shop = StandIns.startWithConfig();
        // The password given here is the one the signed-out test types into the login form.
        shop.addUser(EMAIL, "secret", "Asha", "Rao", false);
    }

    /**
     * Looked up on whichever activity is passed, so it serves both the detail and AddToWishlist,
     * which both hold ll_size_buttons.
     */
    private static LinearLayout sizes(Activity a) {
        return a.findViewById(R.id.ll_size_buttons);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a null message into the text "null", so the startsWith checks stay
     * false instead of throwing.
     */
    private static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * True when any request recorded by shop.http went to exactly this path; used to prove that
     * nothing was sent.
     */
    private boolean asked(String path) {
        return shop.http.requests().stream().anyMatch(r -> r.path.equals(path));
    }

    /** Opens the option's detail and its wishlist button's screen, started for the detail's result. */
    private AddToWishlist openAdd(DetailActivity d) {
        // The wishlist button is clicked only once the detail shows at least one size button, with
        // a limit of 60000; the assert fails if none appear.
        assertTrue(StandIns.idleUntil(() -> sizes(d).getChildCount() > 0, 60000));
        d.findViewById(R.id.btn_add_wishlist).performClick();
        // The click must start an activity for a result; a null here would fail on the next line,
        // and the request code must equal DetailActivity.WISHLIST.
        ShadowActivity.IntentForResult asked = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(DetailActivity.WISHLIST, asked.requestCode);
        // Robolectric only records started intents, so the screen is launched by hand from the
        // captured one.
        return StandIns.launch(asked.intent);
    }

    private static DetailActivity detail(String option) {
        // The option code travels in the "option" extra, which aTapOnAnItemOpensItsDetail reads
        // back from the reopened detail.
        return StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("option", option));
    }

    /** Adds the option's size from its detail, and closes the confirmation back to the detail. */
    private void add(String option, int size) {
        DetailActivity d = detail(option);
        AddToWishlist add = openAdd(d);
        // size is a child index in the size row: 0 is the first button, so 1 picks the second one
        // (M for ZW105, as the test's note says).
        sizes(add).getChildAt(size).performClick();
        add.findViewById(R.id.btn_add_to_wishlist).performClick();
        // Only a dialog whose message starts with "Added to wishlist" ends the wait; any other
        // dialog, such as the size prompt, keeps it going.
        assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Added to wishlist"), 60000));
        // Its positive button must finish AddToWishlist, which the next wait checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.idleUntil(add::isFinishing, 60000));
        // Its result comes back under the code that the detail shares with the Facebook helper.
        shadowOf(d).receiveResult(new Intent(d, AddToWishlist.class), Activity.RESULT_CANCELED, null);
        // The detail must stay open after receiving this result.
        assertFalse(d.isFinishing());
        // Clears Robolectric's record of dialogs, so the next add or check sees only its own
        // dialog.
        ShadowAlertDialog.reset();
    }

    private static GridView grid(MyWishlist w, int items) {
        GridView grid = w.findViewById(R.id.grid_catalogue);
        // Waits until the adapter exists, reports exactly items entries, and the grid has laid out
        // that many child views, so getChildAt with an index below items finds a cell.
        assertTrue(StandIns.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == items
                && grid.getChildCount() == items, 60000));
        return grid;
    }

    @Test
    public void anOptionAddedWithASizeIsShownInMyWishlist() throws Exception {
        StandIns.signIn(shop, EMAIL);
        add("ZW105", 1); // Green Henley Top, M
        MyWishlist w = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), MyWishlist.class));
        View cell = grid(w, 1).getChildAt(0);
        assertEquals("Green Henley Top", text(cell, R.id.product_name));
        // The price is shown as the bare number, with no currency sign.
        assertEquals("599", text(cell, R.id.price));
        assertEquals("Size: M", text(cell, R.id.size));
        // its picture is loaded (from the stand-in, or from the image cache of an earlier screen)
        ImageView image = cell.findViewById(R.id.catalogue_image);
        assertTrue(StandIns.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 60000));
    }

    @Test
    public void addingWithoutASizeAsksForOneAndSendsNothing() throws Exception {
        StandIns.signIn(shop, EMAIL);
        AddToWishlist add = openAdd(detail("ZW101"));
        // ZW101 offers three sizes, so the detail built three buttons.
        assertEquals(3, sizes(add).getChildCount());
        ImageView image = add.findViewById(R.id.item_image);
        assertTrue(StandIns.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 60000));
        add.findViewById(R.id.btn_add_to_wishlist).performClick();
        // Read without any wait, so the prompt must already be showing when the click returns.
        assertEquals("Please select a size", message(ShadowAlertDialog.getLatestAlertDialog()));
        // A condition that is never true just lets 300 pass, giving a late request or finish the
        // chance to show before the checks; the result is not checked.
        StandIns.idleUntil(() -> false, 300);
        assertFalse(add.isFinishing());
        // A missing size must never reach the server's wishlist path.
        assertFalse(asked("/user/wishlist"));
    }

    @Test
    public void anAddThatGetsNoAnswerClearsTheLoaderAndSaysSo() throws Exception {
        StandIns.signIn(shop, EMAIL);
        AddToWishlist add = openAdd(detail("ZW101"));
        sizes(add).getChildAt(0).performClick();
        // Set down only after the screen and its size buttons have loaded, right before the add is
        // sent.
        shop.http.setDown(true);
        add.findViewById(R.id.btn_add_to_wishlist).performClick();
        String told = "Something went wrong while trying to add to your wish list";
        assertTrue(StandIns.idleUntil(() -> told.equals(ShadowToast.getTextOfLatestToast()), 60000));
        // Once the toast shows, the loading view must be GONE and the screen still open.
        assertEquals(View.GONE, add.findViewById(R.id.loading).getVisibility());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aTapOnAnItemOpensItsDetail() throws Exception {
        StandIns.signIn(shop, EMAIL);
        add("ZW105", 2); // L, sold out: kept to be told when it is back
        add("ZM101", 0);
        MyWishlist w = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), MyWishlist.class));
        // Two items now, and the cell at index 1 is the one added second.
        View cell = grid(w, 2).getChildAt(1);
        assertEquals("Red Striped T-Shirt", text(cell, R.id.product_name));
        cell.performClick();
        // The opened detail must carry the option of the tapped cell, ZM101.
        DetailActivity d = StandIns.follow(DetailActivity.class, 60000);
        assertEquals("ZM101", d.getIntent().getStringExtra("option"));
    }

    @Test
    public void signedOutMyWishlistAsksForSignInAndComesBack() {
        // No signIn here: MyWishlist must send a signed-out user to LoginActivity and finish
        // itself.
        MyWishlist w = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), MyWishlist.class));
        LoginActivity login = StandIns.follow(LoginActivity.class, 60000);
        assertTrue(w.isFinishing());
        // The CALLER extra names the screen that sign-in returns to, which the follow below
        // checks.
        assertEquals("MyWishlist", login.getIntent().getStringExtra("CALLER"));
        ((EditText) login.findViewById(R.id.username)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        StandIns.follow(MyWishlist.class, 60000);
        // Signed in now, with nothing wished for yet.
        assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Looks like you don't have any items"), 60000));
    }
}
