/*
 * Registers a recent-queries suggestion provider whose authority and mode SearchActivity reuses to
 * save and clear queries.
 */
package com.qualerel.zovi;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.qualerel.SearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
