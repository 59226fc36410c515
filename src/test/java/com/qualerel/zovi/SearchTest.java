/*
 * Tests searching under Robolectric against the shop from StandIns.startWithConfig():
 * SearchActivity is launched with a query extra, and its grid, spelling corrections, loader and
 * no-results dialog are checked as the shop answers. Grid checks wait for the adapter to reach an
 * exact count and read items as JSONObjects or render single cells. Recent searches are read back
 * from SearchSuggestionProvider with the query the search framework would send. Filter tests open
 * FilterSearchActivity from the show_filters button, find its controls by their R.id.filter_value
 * tag, and hand its result back to SearchActivity with receiveResult, since Robolectric does not
 * deliver activity results on its own.
 */
package com.qualerel.zovi;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.shop.ShopStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private ShopStandIn shop;

    @Before
    public void setUp() throws Exception {
        shop = StandIns.startWithConfig();
    }

    /** SearchActivity as the catalogue's search box opens it. */
    private static SearchActivity search(String query) {
        return StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("query", query));
    }

    /** Waits for the grid to hold n hits and gives their options. */
    private static List<String> hits(SearchActivity a, int n) {
        GridView g = (GridView) a.findViewById(R.id.grid_catalogue);
        // Waiting for an exact count rather than a minimum makes a caller fail if more hits load
        // than expected; the wait lasts up to 60000 ms.
        assertTrue(StandIns.idleUntil(() -> g.getAdapter() != null && g.getAdapter().getCount() == n, 60000));
        List<String> out = new ArrayList<>();
        // Each adapter item is a JSONObject; optString gives an empty string when an item has no
        // id.
        for (int i = 0; i < n; i++) out.add(((JSONObject) g.getAdapter().getItem(i)).optString("id"));
        return out;
    }

    private static String cell(SearchActivity a, int i, int id) {
        GridView g = (GridView) a.findViewById(R.id.grid_catalogue);
        // A fresh cell is built with no recycled view, so the text read is what the adapter binds
        // for position i, whatever is on screen.
        return ((TextView) g.getAdapter().getView(i, null, g).findViewById(id)).getText().toString();
    }

    /** The recent searches that the provider offers for what the user has typed, as the search framework asks. */
    private static List<String> suggestions(String typed) {
        // The URI has the shape the search framework uses for suggestions, and the typed text goes
        // in selectionArgs.
        Uri uri = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> out = new ArrayList<>();
        // try-with-resources closes the cursor even when a lookup throws; getColumnIndexOrThrow
        // fails the test if the provider has no query column.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, new String[] {typed}, null)) {
            while (c.moveToNext()) out.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
        }
        return out;
    }

    private static View withFilterValue(View root, String value) {
        // Depth-first search by the R.id.filter_value tag, returning the first match in child
        // order or null; callers click the result directly, so a missing value ends in a
        // NullPointerException.
        if (value.equals(root.getTag(R.id.filter_value))) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withFilterValue(((ViewGroup) root).getChildAt(i), value);
                if (v != null) return v;
            }
        return null;
    }

    private static FilterSearchActivity filterScreen(SearchActivity a) {
        a.findViewById(R.id.show_filters).performClick();
        // follow waits up to 60000 ms for the FilterSearchActivity that the tap starts and returns
        // it.
        return StandIns.follow(FilterSearchActivity.class, 60000);
    }

    @Test
    public void aQueryPassedInShowsItsHitsPageByPageAndIsOfferedAgain() {
        SearchActivity a = search("Top");
        // a screen that shows most of the first page asks for the next at once: so at least 20
        GridView g = (GridView) a.findViewById(R.id.grid_catalogue);
        assertTrue(StandIns.idleUntil(() -> g.getAdapter() != null && g.getAdapter().getCount() >= 20, 60000));
        // The first hit and its price 799 come from the shop data for this query; the name is
        // compared with the item itself instead of a literal.
        assertEquals("ZW101", ((JSONObject) g.getAdapter().getItem(0)).optString("id"));
        assertEquals("799", cell(a, 0, R.id.price));
        assertEquals(((JSONObject) g.getAdapter().getItem(0)).optString("name"), cell(a, 0, R.id.product_name));
        // prod_count shows the total of 25 hits while only the first page may have loaded.
        assertEquals("25", ((TextView) a.findViewById(R.id.prod_count)).getText().toString());

        // the grid learns of the next page as soon as it comes, from the adapter, as any of its observers
        int[] told = {0};
        // The one-element array lets the anonymous observer count onChanged calls, which a
        // captured local int could not.
        g.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() { told[0]++; }
        });
        // Selecting position 19 brings the end of the first page into view; hits then waits until
        // all 25 are in the adapter.
        g.setSelection(19);
        assertEquals(Arrays.asList("ZW124", "ZW201"), hits(a, 25).subList(23, 25));
        assertTrue(told[0] > 0);
        // Clicking position 24, the last hit, must pass that hit's id as the option extra.
        g.performItemClick(null, 24, 24);
        assertEquals("ZW201", shadowOf(a).getNextStartedActivity().getStringExtra("option"));

        // Polled because the query may be saved as a recent search after the hits are shown;
        // typing to must then offer Top alone.
        assertTrue(StandIns.idleUntil(() -> suggestions("to").equals(Arrays.asList("Top")), 60000));
    }

    @Test
    public void aMisspelledQueryOffersACorrectionThatSearches() {
        SearchActivity a = search("blak shirt");
        LinearLayout corrections = (LinearLayout) a.findViewById(R.id.spelling_corrections);
        // More than one child means the header line and at least one correction have been added.
        assertTrue(StandIns.idleUntil(() -> corrections.getChildCount() > 1, 60000));
        assertEquals(Arrays.asList("No results found. Did you mean...", "black shirt"), StandIns.texts(corrections));
        assertEquals(View.GONE, a.findViewById(R.id.grid_catalogue).getVisibility());
        // the misspelling found nothing, so it is not offered again
        assertEquals(0, suggestions("bla").size());

        // Child 1 is the first correction after the header; tapping it searches for that text.
        corrections.getChildAt(1).performClick();
        assertEquals(Arrays.asList("ZM103", "ZM203"), hits(a, 2)); // Black Solid T-Shirt and Shirt
        assertEquals(View.GONE, corrections.getVisibility());
    }

    @Test
    public void aColourFacetNarrowsTheHitsAndStaysCheckedOnTheFilterScreen() {
        SearchActivity a = search("striped");
        // Waiting for the five unfiltered hits first ensures the filter screen opens after this
        // query's results have loaded.
        hits(a, 5);
        FilterSearchActivity f = filterScreen(a);
        withFilterValue(f.findViewById(R.id.filter_container), "Red").performClick();
        f.findViewById(R.id.btn_apply_filters).performClick();
        // The filter screen's result is handed back by hand; its starting intent tells
        // SearchActivity which request is answered.
        shadowOf(a).receiveResult(f.getIntent(), shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        assertEquals(Arrays.asList("ZW101", "ZM101", "ZM201"), hits(a, 3)); // the red of ZW101 ZW109 ZW117 ZM101 ZM201

        // the filter screen shows the applied colour checked, and the other colours still on offer
        View filters = filterScreen(a).findViewById(R.id.filter_container);
        assertTrue(((Filter_colour) withFilterValue(filters, "Red")).isChecked());
        assertFalse(((Filter_colour) withFilterValue(filters, "Black")).isChecked());
    }

    @Test
    public void appliedSizesAndFitsStayCheckedOnTheFilterScreen() {
        SearchActivity a = search("striped");
        hits(a, 5);
        FilterSearchActivity f = filterScreen(a);
        // Size and fit are separate facets, and applied together they narrow the five hits to two.
        withFilterValue(f.findViewById(R.id.filter_container), "XL").performClick();
        withFilterValue(f.findViewById(R.id.filter_container), "slimfit").performClick();
        f.findViewById(R.id.btn_apply_filters).performClick();
        shadowOf(a).receiveResult(f.getIntent(), shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        assertEquals(Arrays.asList("ZM101", "ZM201"), hits(a, 2));

        View filters = filterScreen(a).findViewById(R.id.filter_container);
        assertTrue(((Filter_size) withFilterValue(filters, "XL")).isChecked());
        // The fit value is found as a plain CheckBox, unlike sizes and colours, which use their
        // own classes.
        assertTrue(((android.widget.CheckBox) withFilterValue(filters, "slimfit")).isChecked());
    }

    @Test
    public void aColourMissingFromTheColourMapStillLeavesTheFilterScreenWorking() throws Exception {
        // Teal has a count in filters but no entry in colour_map, and the screen must still build
        // and apply it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FilterSearchActivity.class)
                .putExtra("filters", "{\"Color\":{\"Red\":3,\"Teal\":1}}").putExtra("applied_filters", "{}")
                .putExtra("colour_map", "[{\"color\":\"Red\",\"hex\":\"cc2222\"}]");
        FilterSearchActivity f = StandIns.launch(i);
        withFilterValue(f.findViewById(R.id.filter_container), "Teal").performClick();
        f.findViewById(R.id.btn_apply_filters).performClick();
        assertTrue(f.isFinishing());
        // The result lists the checked values per facet as a JSON array, here Color with Teal
        // only.
        assertEquals("{\"Color\":[\"Teal\"]}", shadowOf(f).getResultIntent().getStringExtra("applied_filters"));
    }

    @Test
    public void noAnswerHidesTheLoader() {
        // With http down no answer ever comes, yet the loader must still end up GONE.
        shop.http.setDown(true);
        SearchActivity a = search("Top");
        assertTrue(StandIns.idleUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE, 60000));
    }

    @Test
    public void aQueryWithNoHitsAndNoCorrectionSaysNothingCameUp() {
        SearchActivity a = search("zqxv");
        // The dialog appears only after the empty answer arrives, hence the poll.
        assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hmm... Nothing came up. Please try searching for something else", shadowOf(d).getMessage().toString());
        assertEquals("0", ((TextView) a.findViewById(R.id.prod_count)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.spelling_corrections).getVisibility());
    }
}
