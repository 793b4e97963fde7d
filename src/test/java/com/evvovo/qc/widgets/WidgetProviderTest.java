/*
 * Robolectric tests of the home-screen widget providers through ShadowAppWidgetManager, whose
 * createWidget runs a provider's update and whose getViewFor returns the view that update drew.
 * quotes() maps every quote in QuotesDb by its citation, so a shown text can be traced back to its
 * Quote, and text() reads one TextView of a view. The tests cover what each widget size shows, the
 * refresh button, and the tap that opens QuoteViewActivity. The database is closed after each
 * test.
 */
package com.evvovo.qc.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvovo.qc.R;
import com.evvovo.qc.activities.QuoteViewActivity;
import com.evvovo.qc.database.QuotesDb;
import com.evvovo.qc.entity.Quote;
import com.evvovo.qc.entity.QuotesList;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

	@After
	public void closeDb() {
		QuotesDb.get(context).closeDb();
	}

	/** Every quote of the shipped database, by its citation. */
	private Map<String, Quote> quotes() {
		QuotesList all = new QuotesList(QuotesDb.get(context).getQuotesRandom());
		Map<String, Quote> quotes = new HashMap<String, Quote>();
		for (int i = 0; i < all.getLength(); i++)
			quotes.put(all.getQuote(i).quote, all.getQuote(i));
		return quotes;
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void widget4x1ShowsACitationFromTheDatabase() {
		View widget = widgets.getViewFor(widgets.createWidget(WidgetProvider_4x1.class, R.layout.widget_layout_4x1));
		// The test does not fix which citation is shown, so it only checks that the citation is in
		// the database.
		assertEquals(true, quotes().containsKey(text(widget, R.id.tv_widget1)));
	}

	@Test
	public void widget4x2ShowsCitationAuthorAndInfoOfOneQuote() {
		View widget = widgets.getViewFor(widgets.createWidget(WidgetProvider_4x2.class, R.layout.widget_layout_4x2));
		// A citation that is not in the database gives null here, and the next line then fails
		// with a NullPointerException.
		Quote quote = quotes().get(text(widget, R.id.tv_widget2_quote));
		assertEquals(quote.author, text(widget, R.id.tv_widget2_author));
		assertEquals(quote.info, text(widget, R.id.tv_widget2_info));
	}

	@Test
	public void refreshButtonRedrawsEveryWidgetOfItsOwnProvider() {
		// With new views made on every update, a redraw shows up as a different View object, and
		// the assertNotSame checks below rely on that.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int[] small = widgets.createWidgets(WidgetProvider_4x1.class, R.layout.widget_layout_4x1, 2);
		int large = widgets.createWidget(WidgetProvider_4x2.class, R.layout.widget_layout_4x2);
		View[] before = { widgets.getViewFor(small[0]), widgets.getViewFor(small[1]), widgets.getViewFor(large) };

		before[0].findViewById(R.id.btn_widget1).performClick();
		// Runs the main looper so that the click's broadcast reaches the provider and its update
		// happens before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotSame(before[0], widgets.getViewFor(small[0]));
		assertNotSame(before[1], widgets.getViewFor(small[1]));
		// Only the clicked provider's widgets are redrawn: the second 4x1 widget is redrawn too,
		// the 4x2 widget is not.
		assertSame(before[2], widgets.getViewFor(large));
	}

	@Test
	public void tappingTheQuoteOfAnEarlierWidgetStillOpensTheViewerAtThatQuote() {
		View widget = widgets.getViewFor(widgets.createWidgets(WidgetProvider_4x2.class, R.layout.widget_layout_4x2, 2)[0]);
		// A widget created after the one that was read must not change what tapping the first 4x2
		// widget opens.
		widgets.createWidget(WidgetProvider_4x1.class, R.layout.widget_layout_4x1);
		Quote quote = quotes().get(text(widget, R.id.tv_widget2_quote));
		widget.findViewById(R.id.tv_widget2_quote).performClick();
		Intent open = shadowOf(context).getNextStartedActivity();

		View viewer = Robolectric.buildActivity(QuoteViewActivity.class, open).setup().get().getWindow().getDecorView();
		assertEquals(quote.author, text(viewer, R.id.author));
		// The count shows position/total starting from 1, so "3/7" gives index 2 in the author's
		// quotes, and that quote must be the tapped citation.
		int position = Integer.parseInt(text(viewer, R.id.count).split("/")[0]) - 1;
		QuotesList byAuthor = new QuotesList(QuotesDb.get(context).getQuotesByAuthor(quote.author));
		assertEquals(quote.quote, byAuthor.getQuote(position).quote);
	}
}
