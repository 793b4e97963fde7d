/*
 * Robolectric tests of searching. A quote search started in the viewer is passed on to
 * SearchActivity, which returns the picked quote from its list grouped by author. An author search
 * lists the matching authors and opens the viewer on one of them. Both searches show tv_empty when
 * nothing matches, and a saved query comes back from QuoteSuggestionProvider. The database is
 * closed after each test.
 */
package com.evvovo.qc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvovo.qc.R;
import com.evvovo.qc.database.QuotesDb;
import com.evvovo.qc.utils.QuoteSuggestionProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void closeDb() {
		QuotesDb.get(context).closeDb();
	}

	/**
	 * Builds an ACTION_SEARCH intent aimed at one activity, with the text under
	 * SearchManager.QUERY as the search framework delivers it.
	 */
	private static Intent search(Class<?> activity, String query) {
		return new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), activity)
				.putExtra(SearchManager.QUERY, query);
	}

	@Test
	public void quoteSearchGroupsMatchesByAuthorAndTheViewerShowsThePickedQuote() {
		QuoteViewActivity viewer = QuoteViewActivityTest.view(search(QuoteViewActivity.class, "ear"));
		// The viewer does not run the search itself: it starts SearchActivity for a result, and
		// the test takes that request to drive the search.
		ShadowActivity.IntentForResult request = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(SearchActivity.class.getName(), request.intent.getComponent().getClassName());

		// Robolectric does not start the requested activity, so the test builds it from the
		// captured intent.
		SearchActivity results = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
		ExpandableListView list = (ExpandableListView) results.findViewById(R.id.lv_result);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The text ear matches quotes of six authors, one group each.
		assertEquals(6, adapter.getGroupCount());
		// Group order is not assumed; the loop below scans the groups for Mark Twain's.
		int twain = 0;
		while (!"Mark Twain".equals(adapter.getGroup(twain)))
			twain++;
		assertEquals(2, adapter.getChildrenCount(twain));
		// The children of a group are citations, and index 1 is Twain's second matching quote.
		assertEquals("Kindness is the language which the deaf can hear and the blind can see.", adapter.getChild(twain, 1));
		assertEquals(View.GONE, results.findViewById(R.id.tv_empty).getVisibility());

		list.expandGroup(twain);
		// The group is expanded first so that its child has a row in the flat list; the packed
		// position for group twain, child 1, is turned into that row's index and clicked.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(twain, 1)), 1);
		assertTrue(results.isFinishing());
		// Robolectric does not pass results between activities, so the result code and intent that
		// SearchActivity set are handed to the viewer by hand.
		shadowOf(viewer).receiveResult(request.intent, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());

		assertEquals("Mark Twain", QuoteViewActivityTest.text(viewer, R.id.author));
		// The picked quote is Twain's second, so the viewer loads his three quotes and opens at
		// index 1, shown as 2/3.
		assertEquals("2/3", QuoteViewActivityTest.text(viewer, R.id.count));
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager_quote)).getCurrentItem());
	}

	@Test
	public void authorSearchListsEachMatchingAuthorOnceAndOpensTheirQuotes() {
		SearchAuthorActivity authors = Robolectric.buildActivity(SearchAuthorActivity.class,
				search(SearchAuthorActivity.class, "vin")).setup().get();
		ListView list = (ListView) authors.findViewById(R.id.lv_result);
		// The text vin matches two authors, and each is listed once.
		assertEquals(2, list.getAdapter().getCount());
		// populateItems makes the ListView create its row views so that getChildAt can read them.
		shadowOf(list).populateItems();
		assertEquals("Vincent van Gogh", ((TextView) list.getChildAt(1)).getText().toString());

		shadowOf(list).performItemClick(1);
		Intent started = shadowOf(authors).getNextStartedActivity();
		assertEquals(QuoteViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Vincent van Gogh", started.getStringExtra(QuoteViewActivity.FILTER_AUTHOR));
		// The author list closes itself once it has handed off to the viewer.
		assertTrue(authors.isFinishing());
	}

	@Test
	public void noMatchShowsTvEmptyInBothSearches() {
		// The text qqq matches nothing in either search.
		Activity quotes = Robolectric.buildActivity(SearchActivity.class, search(SearchActivity.class, "qqq")).setup().get();
		Activity authors = Robolectric.buildActivity(SearchAuthorActivity.class,
				search(SearchAuthorActivity.class, "qqq")).setup().get();
		for (Activity activity : new Activity[] { quotes, authors }) {
			assertEquals(View.GONE, activity.findViewById(R.id.lv_result).getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
		}
	}

	@Test
	public void recentSuggestionsServeTheSavedQuery() throws Exception {
		// Running an author search saves its text as a recent suggestion.
		Robolectric.buildActivity(SearchAuthorActivity.class, search(SearchAuthorActivity.class, "Twain")).setup();
		Uri suggestions = Uri.parse("content://" + QuoteSuggestionProvider.AUTHORITY + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY);
		// Saving a recent query happens on a background thread, so the provider is polled up to
		// 100 times, 50 ms apart, for about five seconds before the test gives up.
		for (int tries = 0; tries < 100; tries++) {
			// The typed prefix goes in selectionArgs, where a recent-suggestions provider reads
			// it, and Tw is a prefix of the saved Twain.
			Cursor cursor = context.getContentResolver().query(suggestions, null, " ?", new String[] { "Tw" }, null);
			if (cursor.moveToFirst()) {
				assertEquals("Twain", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
				return;
			}
			cursor.close();
			Thread.sleep(50);
		}
		throw new AssertionError("the saved query was not suggested");
	}
}
