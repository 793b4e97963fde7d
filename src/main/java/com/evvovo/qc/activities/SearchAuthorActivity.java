/*
 * Searches author names for an ACTION_SEARCH query and lists the matches. Tapping one opens
 * QuoteViewActivity filtered by that author and closes this screen. Before the search runs, the
 * query is stored in the recent search suggestions. The result cursor is kept in a field because
 * the list adapter reads from it while the screen is shown and the click handler repositions it;
 * onDestroy closes it.
 */
package com.evvovo.qc.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.evvovo.qc.R;
import com.evvovo.qc.database.DataBaseHelper;
import com.evvovo.qc.database.QuotesDb;
import com.evvovo.qc.utils.QuoteSuggestionProvider;

/**
 * Search works at the list of authors
 * Clicking on item starts quotes activity
 */
public class SearchAuthorActivity extends Activity {

	private Cursor searchResult;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_authors);
		// get request
		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			// recent save
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, QuoteSuggestionProvider.AUTHORITY, QuoteSuggestionProvider.MODE);
			suggestions.saveRecentQuery(query, null);

			executeSearch(query);
		}
	}

	/** Creating cursor from search request */
	private void executeSearch(String query) {
		// search
		searchResult = QuotesDb.get(this).searchAuthors(query);
		ListView lvSearch = (ListView) findViewById(R.id.lv_result);
		TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
		// search empty
		if (searchResult == null || !searchResult.moveToFirst()) {
			lvSearch.setVisibility(View.GONE);
		} else {
			// update list_activity
			SimpleCursorAdapter sAdapter = new SimpleCursorAdapter(this,
					R.layout.list_black_text, searchResult, new String[] { DataBaseHelper.Quotes.author.toString() },
					new int[] { R.id.list_content });
			lvSearch.setAdapter(sAdapter);
			// handle click on item
			lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The shared cursor is moved to the clicked row, so the author column read
					// next belongs to that item.
					searchResult.moveToPosition(position);
					Intent searchQuotes = new Intent(
							SearchAuthorActivity.this,
							QuoteViewActivity.class).putExtra(
							QuoteViewActivity.FILTER_AUTHOR, DataBaseHelper
									.FieldString(searchResult,
											DataBaseHelper.Quotes.author.toString()));
					startActivity(searchQuotes);
					finish();
				}
				
			});
			// hide tvEmpty
			tvEmpty.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		// The cursor stays null when no search action arrived, hence the check before closing.
		if (searchResult != null && !searchResult.isClosed())
			searchResult.close();
		super.onDestroy();
	}
}
