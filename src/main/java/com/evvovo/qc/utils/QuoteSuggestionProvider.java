/*
 * Stores recent search queries for suggestions; AUTHORITY must match the provider's manifest
 * authority, and DATABASE_MODE_QUERIES saves only the query line.
 */
package com.evvovo.qc.utils;

import android.content.SearchRecentSuggestionsProvider;

public class QuoteSuggestionProvider extends SearchRecentSuggestionsProvider {

	public final static String AUTHORITY = "com.evvovo.qc.utils.QuoteSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public QuoteSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

}
