package com.evvovo.qc.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.evvovo.qc.R;
import com.evvovo.qc.database.QuotesDb;
import com.evvovo.qc.utils.QuoteSuggestionProvider;
import com.evvovo.qc.entity.QuotesList;
import com.evvovo.qc.widgets.QuoteWidget;

/**
 * Activity displays with support swipe using ViewPager
 * 
 */
public class QuoteViewActivity extends BasicQuoteViewActivity implements
		QuoteWidget.OnFavoriteClickListener {

	/** Filter for DB loading */
	public static final String FILTER_AUTHOR = "filter";
	/** Jump to this quote _ID is request */
	public static final String FILTER_JUMPTO = "jump to";
	/** Start load new and Finish load new (optional) */
	public static final String FILTER_FROM = "from", FILTER_TO = "to";
	/**
	 * Built only when at least one quote was loaded; it reads listQuotes on every call, so it
	 * always follows the current list.
	 */
	private QuotesAdapter quotesAdapter;
	private ViewPager quotesPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** If search action create intent and start searching */
	protected void handleIntent(Intent intent) {

		// search action
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			// The query is saved to recent suggestions before SearchActivity is started for a
			// result with ACTIVITY_REQUEST_CODE.
			String query = intent.getStringExtra(SearchManager.QUERY);
			// recent save
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, QuoteSuggestionProvider.AUTHORITY, QuoteSuggestionProvider.MODE);
			suggestions.saveRecentQuery(query, null);

			Intent i = new Intent(getApplicationContext(), SearchActivity.class)
					.putExtra(SearchManager.QUERY, query).setAction(
							Intent.ACTION_SEARCH);
			startActivityForResult(i, ACTIVITY_REQUEST_CODE);

		} else {
			// search action end

			// Need filter
			if (intent.getStringExtra(FILTER_AUTHOR) == null) {
				// Without an author filter there is nothing to load, so the activity shows a short
				// toast and closes.
				Toast.makeText(this, "error qoute loading", Toast.LENGTH_SHORT)
						.show();
				finish();

			} else {
				// get author name and load quotes
				String authorName = intent.getStringExtra(FILTER_AUTHOR);
				loadQuotes(authorName);

				// The pager is wired up only when the list has quotes; an empty list shows the
				// warning instead.
				if (listQuotes.getLength() != 0) {
					// update view
					quotesAdapter = new QuotesAdapter();
					quotesPager = (ViewPager) findViewById(R.id.view_pager_quote);
					quotesPager.setAdapter(quotesAdapter);
					quotesPager
							.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								// Keeps the list's current position in step with swipes, so the
								// author and counter follow the visible page.
								public void onPageSelected(int position) {
									// handle
									listQuotes.setCurrentPosition(position);
									setCountAndTitle();
								}

								public void onPageScrolled(int position,
										float positionOffset, int positionOffsetPixels) {
								}

								public void onPageScrollStateChanged(int state) {
								}
							});
					updateQuoteView();
				} else {
					// queries is empty error
					showCloseWithWarning(R.string.error_empty_favorite);
				}
			}
		}
	}

	/** If changing orientation or jump another activity saving instance */
	private void loadQuotes(String authorName) {
		// If an object was retained across a configuration change, it is reused as the quote list,
		// and its position is kept instead of querying again.
		Object data = this.getLastNonConfigurationInstance();
		if (data == null) {
			loadQuotesFromCursor(authorName);
		} else {
			// reuse loaded quotes
			listQuotes = (QuotesList) data;
		}
	}

	/** If orientation not changing loading from cursor */
	private void loadQuotesFromCursor(String author) {
		Cursor quotesCursor = loadData(author);
		try {
			listQuotes = new QuotesList(quotesCursor);
			// The cursor is closed once the list is built; any exception in this block shows the
			// database error warning.
			quotesCursor.close();
			// find quote _ID from search adapter
			if (getIntent().getStringExtra(FILTER_JUMPTO) != null) {
				// FILTER_JUMPTO carries a quote _ID, as passed by SearchActivity, and moves the
				// list's current position to that quote.
				listQuotes.jumpToQuoteWithId(getIntent().getStringExtra(
						FILTER_JUMPTO));
			}
		} catch (Exception e) {
			showCloseWithWarning(R.string.db_error);
		}
	}

	/** Load Data to Cursor according by authorName */
	private Cursor loadData(String author) {
		Cursor cursor;
		// check filter type
		if (author.equals("random")) {
			cursor = QuotesDb.get(this).getQuotesRandom();

		} else if (author.equals("new")) {
			// A missing bound defaults to 1, so with no extras the range is 1 to 1.
			int startNew = getIntent().getIntExtra(FILTER_FROM, 1);
			int finishNew = getIntent().getIntExtra(FILTER_TO, 1);

			cursor = QuotesDb.get(this).getQuotesInRange(startNew, finishNew);

		} else if (author.equals("favorite")) {
			cursor = QuotesDb.get(this).getFavoriteQuotes();

		} else {
			cursor = QuotesDb.get(this).getQuotesByAuthor(author);

		}
		return cursor;
	}

	/** Show current quote watcher on click */
	private void updateQuoteView() {
		quotesPager.setCurrentItem(listQuotes.getCurrentPosition());
		setCountAndTitle();
	}

	/** Count text switcher */
	private void setCountAndTitle() {
		author.setText(listQuotes.getQuoteAuthor());
		// Shows a 1-based position, for example position 0 of 12 quotes shows "1/12".
		count.setText(String.valueOf(listQuotes.getCurrentPosition() + 1) + "/"
				+ listQuotes.getLength());
	}

	/** Handling click on buttons next/previous quotes */
	public void onClick(View buttonView) {
		boolean moved;

		if (buttonView.getId() == R.id.previous)
			moved = prevQuote();
		else
			moved = nextQuote();

		// If the move reports false, the activity closes instead of updating the view.
		if (moved)
			updateQuoteView();
		else
			finish();
	}

	/**
	 * Implementation of pager adapter
	 */
	private class QuotesAdapter extends PagerAdapter {

		public int getCount() {
			return listQuotes.getLength();
		}

		public Object instantiateItem(View collection, int position) {
			QuoteWidget quote = new QuoteWidget(QuoteViewActivity.this, listQuotes.getQuote(position));
			quote.setOnFavoriteClickListener(QuoteViewActivity.this);
			((ViewPager) collection).addView(quote, 0);
			return quote;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((QuoteWidget) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity comparison works because instantiateItem returns the widget itself as
			// the page key.
			return view == object;
		}

		@Override
		public void finishUpdate(View collection) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View collection) {
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed and rebuild it when the
			// data set changes.
			return POSITION_NONE;
		}
	}

	public void onFavoriteClick(String quoteId) {
		// The favorite toggle is written straight to the database for the given quote _ID.
		QuotesDb.get(QuoteViewActivity.this).changeFavoriteState(quoteId);
	}
}
