/*
 * Subclasses supply onLoadMore. The list calls onScroll on every scroll and layout pass, and the
 * listener compares the item count with the last count seen to tell when a requested page has
 * arrived.
 */
package com.qualerel.zovi;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled near its end. After each request it waits for
 * the list to grow before it asks again, so a page is requested once.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	/** Items left below the visible ones when the next page is requested. */
	private static final int VISIBLE_THRESHOLD = 5;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	/** True while a page is awaited; the list's first items count as the first page. */
	private boolean loading = true;

	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount < previousTotalItemCount) {
			// The list was replaced by a shorter one: count its pages afresh.
			currentPage = 0;
			previousTotalItemCount = totalItemCount;
			// An emptied list stays in loading, so its next fill counts as page 1 instead of
			// sending a request.
			loading = totalItemCount == 0;
		}
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}
		// Example: 20 items, first visible 8, 7 visible: 8 + 7 + 5 = 20 ≥ 20, so page currentPage
		// + 1 is requested and loading blocks another request until the count grows.
		if (!loading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
			loading = true;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
