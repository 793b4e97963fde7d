/*
 * Robolectric tests of the author tag cloud. For a given filter and caption, the cloud shows one
 * TextView per author inside a PredicateLayout within a ScrollView. The tests check that tags are
 * sized by quote count, wrap into rows within the layout's width and open the viewer for the
 * clicked author. The helpers build the activity from the two extras and map each tag's text to
 * its view.
 */
package com.evvovo.qc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvovo.qc.R;
import com.evvovo.qc.database.QuotesDb;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagsCloudActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void closeDb() {
		QuotesDb.get(context).closeDb();
	}

	private TagsCloudActivity cloud(int filter, String caption) {
		return Robolectric.buildActivity(TagsCloudActivity.class, new Intent(context, TagsCloudActivity.class)
				.putExtra(TagsCloudActivity.KEY_EXTRAS_FILTER, filter)
				.putExtra(TagsCloudActivity.KEY_EXTRAS_CAPTION, caption)).setup().get();
	}

	/** The PredicateLayout that the activity puts in its container. */
	private static ViewGroup layout(TagsCloudActivity activity) {
		// The scroll view's only child is the cloud layout, so index 0 reaches it.
		return (ViewGroup) ((ScrollView) activity.findViewById(R.id.container)).getChildAt(0);
	}

	private Map<String, TextView> tags(TagsCloudActivity activity) {
		ViewGroup cloud = layout(activity);
		Map<String, TextView> tags = new HashMap<String, TextView>();
		for (int i = 0; i < cloud.getChildCount(); i++) {
			TextView tag = (TextView) cloud.getChildAt(i);
			// put returns the earlier view when a text repeats, so asserting null fails the test
			// if an author appears twice.
			assertEquals(null, tags.put(tag.getText().toString(), tag));
		}
		return tags;
	}

	@Test
	public void allShowsEveryAuthorOnceAndCategoryOnlyItsAuthorsSizedByQuotes() {
		TagsCloudActivity all = cloud(TagsCloudActivity.FILTER_ALL, "All");
		assertEquals("All", ((TextView) all.findViewById(R.id.title_text)).getText().toString());
		// The shipped data has 24 distinct authors.
		assertEquals(24, tags(all).size());

		Map<String, TextView> poets = tags(cloud(TagsCloudActivity.FILTER_POETS, "Poets"));
		assertEquals(3, poets.size());
		// Sizes must follow quote counts strictly: Shakespeare's tag is larger than Pope's, and
		// Pope's is larger than Keats's.
		assertTrue(poets.get("William Shakespeare").getTextSize() > poets.get("Alexander Pope").getTextSize());
		assertTrue(poets.get("Alexander Pope").getTextSize() > poets.get("John Keats").getTextSize());

		// equal counts all get the smallest size
		for (TextView tag : tags(cloud(TagsCloudActivity.FILTER_UNKNOWN, "Unknown")).values())
			assertEquals(16f, tag.getTextSize(), 0f);
	}

	@Test
	public void tagsWrapIntoRowsWithinTheWidth() {
		ViewGroup cloud = layout(cloud(TagsCloudActivity.FILTER_ALL, "All"));
		int rows = 1;
		for (int i = 0; i < cloud.getChildCount(); i++) {
			// No tag may cross the right edge of the cloud.
			assertTrue(cloud.getChildAt(i).getRight() <= cloud.getWidth());
			// A new row is counted whenever a tag sits lower than the tag before it.
			if (i > 0 && cloud.getChildAt(i).getTop() > cloud.getChildAt(i - 1).getTop())
				rows++;
		}
		// The full author list must have wrapped at least once.
		assertTrue(rows > 1);
		// The layout's height must reach the bottom of the last row, so onMeasure counted at least
		// as many rows as onLayout placed.
		assertTrue(cloud.getHeight() >= cloud.getChildAt(cloud.getChildCount() - 1).getBottom());
	}

	@Test
	public void tagOpensTheViewerWithThatAuthor() {
		TagsCloudActivity poets = cloud(TagsCloudActivity.FILTER_POETS, "Poets");
		// The tag view itself takes the click, and the viewer it starts is filtered to that
		// author.
		tags(poets).get("John Keats").performClick();
		Intent started = shadowOf(poets).getNextStartedActivity();
		assertEquals(QuoteViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("John Keats", started.getStringExtra(QuoteViewActivity.FILTER_AUTHOR));
	}
}
