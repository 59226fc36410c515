/*
 * Drives the catalogue grid for a tag under Robolectric against a ShopStandIn, checking paging,
 * filters chosen on FilterActivity, sorting and the sub-category menu. Screens open through open,
 * which waits for the title that the tag info fills in. Names or prices are read with cells, which
 * has the grid's adapter draw each position afresh. The filter screen is driven as its own
 * activity, and its result is passed back to the catalogue by handBack. Popups are read through
 * their list adapters, using recycled row views to show that a reused row is fully redrawn.
 */
package com.qualerel.zovi;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.shop.ShopStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Set in setUp. One test turns its HTTP side down before launch to reach the no-answer path.
     */
    private ShopStandIn shop;

    @Before
    public void setUp() throws Exception {
        shop = StandIns.startWithConfig();
    }

    private static CatalogueActivity open(String tag, String appliedFilters) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CatalogueActivity.class).putExtra("tag", tag);
        // applied_filters is added only when given, so open(tag, null) starts with no filter extra
        // at all.
        if (appliedFilters != null) i.putExtra("applied_filters", appliedFilters);
        CatalogueActivity a = StandIns.launch(i);
        // the filter and sort controls work once the tag info has come
        assertTrue(StandIns.idleUntil(() -> text(a.findViewById(R.id.catalogue_title)).length() > 0, 60000));
        return a;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static GridView grid(CatalogueActivity a) {
        return (GridView) a.findViewById(R.id.grid_catalogue);
    }

    /**
     * Waits for the grid to show n options, or more (a screen that shows most of a page asks for the
     * next at once), and gives the text of view id in each of the first n cells, as its adapter draws it.
     */
    private static List<String> cells(CatalogueActivity a, int n, int id) {
        GridView g = grid(a);
        assertTrue(StandIns.idleUntil(() -> g.getAdapter() != null && g.getCount() >= n, 60000));
        List<String> out = new ArrayList<>();
        // A null convert view makes the adapter inflate a fresh cell for each position, so the
        // text comes from the adapter's data, not from whatever the grid has laid out.
        for (int i = 0; i < n; i++) out.add(text(g.getAdapter().getView(i, null, g).findViewById(id)));
        return out;
    }

    /** The view below root whose filter value tag is the value. */
    private static View filterValue(View root, String value) {
        // Depth-first in child order with the root itself checked first, so when several views
        // carry the same value, the first one reached wins. Returns null when none matches.
        if (value.equals(root.getTag(R.id.filter_value))) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = filterValue(((ViewGroup) root).getChildAt(i), value);
                if (v != null) return v;
            }
        return null;
    }

    /** Opens the filter screen from the catalogue, as its Filter button does. */
    private static FilterActivity filterScreen(CatalogueActivity a) {
        a.findViewById(R.id.show_filters).performClick();
        return StandIns.follow(FilterActivity.class, 60000);
    }

    /** The filter screen's result, handed back to the catalogue as the system hands it on. */
    private static void handBack(CatalogueActivity a, FilterActivity f) {
        // The filter screen must have finished itself after apply or cancel. Its result code and
        // intent then go to the catalogue together with the intent that started the filter screen.
        assertTrue(f.isFinishing());
        shadowOf(a).receiveResult(f.getIntent(), shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
    }

    @Test
    public void aTagShowsItsFirstPageAndTheNextOnScrolling() {
        CatalogueActivity a = open("women-tops", null);
        // The two spaces on each side of the bracket are part of the title. 25 is the tag's option
        // count, and the first page holds 20 of them.
        assertEquals("TOPS  ( 25 )", text(a.findViewById(R.id.catalogue_title)));
        List<String> first = cells(a, 20, R.id.product_name);
        assertEquals("Red Striped Top", first.get(0));
        assertEquals("Blue Classic Top", first.get(7));
        assertEquals("25", text(a.findViewById(R.id.prod_count)));
        ImageView image = (ImageView) grid(a).getChildAt(0).findViewById(R.id.catalogue_image);
        // Images load apart from the text, so the test waits until the first cell's image is a
        // decoded bitmap.
        assertTrue(StandIns.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 60000));

        // the grid learns of the next page as soon as it comes, from the adapter, as any of its observers
        int[] told = {0};
        grid(a).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() { told[0]++; }
        });
        // Selecting position 19, the last of the first page, is what leads the grid to ask for the
        // next page.
        grid(a).setSelection(19);
        assertEquals(Arrays.asList("Black Henley Top", "White Polo Top", "Green Graphic Top", "Yellow Classic Top"),
                cells(a, 24, R.id.product_name).subList(20, 24));
        // The second page brings the count to 25, and the observer registered before it came must
        // have been told at least once.
        assertTrue(StandIns.idleUntil(() -> grid(a).getAdapter().getCount() == 25, 60000));
        assertTrue(told[0] > 0);
        // a tap on an option of the second page opens that option
        grid(a).performItemClick(null, 21, 21);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ZW122", detail.getStringExtra("option"));
    }

    @Test
    public void sizeAndColourPickedOnTheFilterScreenShowOnlyMatchingOptions() {
        CatalogueActivity a = open("women-tops", null);
        cells(a, 20, R.id.product_name);
        FilterActivity f = filterScreen(a);
        View filters = f.findViewById(R.id.filter_container);
        // L and black are tags on the filter screen's value views, found wherever they sit in its
        // layout.
        filterValue(filters, "L").performClick();
        filterValue(filters, "black").performClick();
        f.findViewById(R.id.btn_apply_filters).performClick();
        // The adapter is kept before the result arrives, so the wait below can see the grid given
        // a new one for the filtered options.
        Object before = grid(a).getAdapter();
        handBack(a, f);
        assertTrue(StandIns.idleUntil(() -> grid(a).getAdapter() != before, 60000));

        // Black Graphic Top is black too, but sold out in L
        assertEquals(Arrays.asList("Black Solid Top", "Black Striped Top", "Black Henley Top"), cells(a, 3, R.id.product_name));
        // The filter_applied mark shows while any filter is on.
        assertEquals(View.VISIBLE, a.findViewById(R.id.filter_applied).getVisibility());
    }

    @Test
    public void theFilterScreenShowsTheAppliedFiltersAndCancelClearsThem() {
        // Opens already filtered by a fit value and two colours, in the JSON form the
        // applied_filters extra takes. The first four options shown are all white.
        CatalogueActivity a = open("women-tops", "{\"ff\":[\"regularfit:fit\"],\"cf\":[\"red\",\"white\"]}");
        assertEquals(Arrays.asList("White Checked Top", "White Printed Top", "White Classic Top", "White Polo Top"),
                cells(a, 4, R.id.product_name));
        FilterActivity f = filterScreen(a);
        View filters = f.findViewById(R.id.filter_container);
        assertTrue(((Filter_colour) filterValue(filters, "red")).isChecked());
        // The filter screen starts with the catalogue's applied values checked: the colour as a
        // Filter_colour view, the fit as a CheckBox.
        assertTrue(((android.widget.CheckBox) filterValue(filters, "regularfit")).isChecked());
        f.findViewById(R.id.btn_cancel_filters).performClick();
        handBack(a, f);

        // Cancel hands back no filters, so the grid is back to a full first page of 20 and the
        // mark is hidden.
        assertEquals(20, cells(a, 20, R.id.product_name).size());
        assertEquals(View.GONE, a.findViewById(R.id.filter_applied).getVisibility());
    }

    @Test
    public void aFilterWithNoValuesChosenLeavesTheOptionsUnfiltered() {
        // An empty colour list counts as no filter, so the first option is the one shown
        // unfiltered.
        CatalogueActivity a = open("women-tops", "{\"cf\":[]}");
        assertEquals("Red Striped Top", cells(a, 20, R.id.product_name).get(0));
    }

    @Test
    public void noAnswerHidesTheLoaderAndSaysNoItemsFound() {
        // Down before launch, so the tag request itself gets no answer.
        shop.http.setDown(true);
        CatalogueActivity a = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), CatalogueActivity.class).putExtra("tag", "women-tops"));
        // The dialog and the hidden loader are waited for together.
        assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && a.findViewById(R.id.loading).getVisibility() == View.GONE, 60000));
        assertEquals("No Items Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aSortReordersTheOptions() {
        CatalogueActivity a = open("women-tops", null);
        // Waits for the first page before sorting, so the adapter kept below is the one the sort
        // replaces.
        cells(a, 20, R.id.price);
        a.findViewById(R.id.ll_sort_by_cat).performClick();
        assertTrue(a.listPopupWindow.isShowing());
        // Kept so the later wait can tell when the screen has put a new popup in the field after
        // the sort.
        Object popup = a.listPopupWindow;
        a.listPopupWindow.performItemClick(2); // "Super value!": the lowest prices first

        Object before = grid(a).getAdapter();
        assertTrue(StandIns.idleUntil(() -> grid(a).getAdapter() != before, 60000));
        List<String> prices = cells(a, 20, R.id.price);
        for (int i = 1; i < prices.size(); i++)
            assertTrue(prices.toString(), Integer.parseInt(prices.get(i - 1)) <= Integer.parseInt(prices.get(i)));
        assertEquals("399", prices.get(0));
        assertEquals("1099", prices.get(19));

        // a row that the list recycles shows its own option, and only the applied one is marked
        assertTrue(StandIns.idleUntil(() -> a.listPopupWindow != popup, 60000));
        a.findViewById(R.id.ll_sort_by_cat).performClick();
        ListView sorts = a.listPopupWindow.getListView();
        // The view drawn for position 2 is passed back as the convert view for position 0, as a
        // list does when it reuses a row. Position 0 must show its own text and hide the radio
        // mark that position 2 showed.
        View row = sorts.getAdapter().getView(0, sorts.getAdapter().getView(2, null, sorts), sorts);
        assertEquals("The ZOVI fan collection", text(row.findViewById(R.id.sort_item)));
        assertEquals(View.GONE, row.findViewById(R.id.radio_select).getVisibility());
        // And back again: the reused row at position 2 must show the mark, since that is the
        // applied sort.
        row = sorts.getAdapter().getView(2, row, sorts);
        assertEquals("Super value!", text(row.findViewById(R.id.sort_item)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.radio_select).getVisibility());
    }

    @Test
    public void theTitleOpensTheSubCategoriesAndATagWithNoOptionsShowsNoItemsFound() {
        CatalogueActivity a = open("outlet", null);
        // The outlet tag has sub-categories, so its title shows the arrow and opens the
        // cat_submenu popup when clicked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.catalogue_title_arrow).getVisibility());
        a.findViewById(R.id.catalogue_title).performClick();
        assertTrue(a.cat_submenu.isShowing());
        // a row that the list recycles shows its own sub-category
        ListView subs = a.cat_submenu.getListView();
        // Position 1 drawn into the view of position 0 must show its own name.
        assertEquals("Empty Shelf", text(subs.getAdapter().getView(1, subs.getAdapter().getView(0, null, subs), subs).findViewById(R.id.sort_item)));
        a.cat_submenu.performItemClick(1); // Empty Shelf

        CatalogueActivity shelf = StandIns.follow(CatalogueActivity.class, 60000);
        // The picked sub-category opens a new catalogue for its tag. empty-shelf has no options,
        // so the dialog shows and the title counts 0.
        assertEquals("empty-shelf", shelf.getIntent().getStringExtra("tag"));
        assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Items Found", shadowOf(dialog).getTitle().toString());
        assertEquals("EMPTY SHELF  ( 0 )", text(shelf.findViewById(R.id.catalogue_title)));
    }
}
