package de.obvovan.tagesschau.db;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Provider for query suggestions based on our local search logs (saved previous queries).
 * Since we extend from SearchRecentSuggestionsProvider, we get automatic support
 * for the search suggestion logic defined in the android system apps.
 *
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	/**
	 * The provider authority string.
	 * Needs to be added in the manifest under this clause.
     * Queries can instantiate a SearchRecentSuggestions(context, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
	 */
	public final static String AUTHORITY = "de.obvovan.tagesschau.SearchSuggestionProvider";

	/**
	 * Our provider mode records the previous queries, one line of text per suggestion.
	 */
	public final static int MODE = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;

	/**
	 * Default constructor.
	 * Calls the super method for setting up the search suggestions.
	 */
	public SearchSuggestionProvider() {
		// The authority and mode must match those given to SearchRecentSuggestions when queries
		// are saved. setupSuggestions rejects a mode without DATABASE_MODE_QUERIES.
		setupSuggestions(AUTHORITY, MODE);
	}
}
