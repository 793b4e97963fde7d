/*
 * Robolectric tests of the quote viewer against the shipped quotes database. They cover opening
 * the viewer by author, from main menu items and with no filter, paging by buttons and by the
 * pager, toggling favourites and copying to the clipboard. The static helpers build a viewer from
 * an intent and read back pager pages and text views, and other test classes reuse them. The
 * shared QuotesDb is closed after each test, so the next test opens the database again.
 */
package com.evvovo.qc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvovo.qc.R;
import com.evvovo.qc.database.QuotesDb;
import com.evvovo.qc.widgets.MenuItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuoteViewActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void closeDb() {
		QuotesDb.get(context).closeDb();
	}

	/**
	 * Package-visible so that SearchActivityTest can start the viewer with its own search intent.
	 */
	static QuoteViewActivity view(Intent intent) {
		return Robolectric.buildActivity(QuoteViewActivity.class, intent).setup().get();
	}

	/**
	 * Public so that ShareTypesProviderTest, in another package, can open the viewer the same way.
	 */
	public static QuoteViewActivity viewAuthor(String author) {
		return view(new Intent(RuntimeEnvironment.getApplication(), QuoteViewActivity.class)
				.putExtra(QuoteViewActivity.FILTER_AUTHOR, author));
	}

	/** Opens the viewer from the main menu item, with the intent the item sends. */
	private QuoteViewActivity fromMenu(int item) {
		// A new menu is built on each call, so getNextStartedActivity returns the intent sent by
		// this click.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		((MenuItem) menu.findViewById(item)).ivLogo.performClick();
		// The captured intent is replayed into a real viewer, so each test runs on exactly the
		// extras the menu item puts in.
		return view(shadowOf(menu).getNextStartedActivity());
	}

	/** The pager's page that shows this citation, with its theme, info and favourite box. */
	static QuoteWidgetPage page(QuoteViewActivity activity, String citation) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager_quote);
		// Only the pages the pager currently holds as children are searched, so the citation must
		// be on the current page or on one the pager keeps loaded beside it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			QuoteWidgetPage page = new QuoteWidgetPage(pager.getChildAt(i));
			if (page.citation.equals(citation))
				return page;
		}
		// Failing here gives a clearer message than a null page would.
		throw new AssertionError("no page shows " + citation);
	}

	/**
	 * The three texts are copied when the object is built, while favorite stays a live view that
	 * the tests click.
	 */
	static class QuoteWidgetPage {
		final String citation, theme, info;
		final CheckBox favorite;

		QuoteWidgetPage(android.view.View page) {
			citation = ((TextView) page.findViewById(R.id.citation)).getText().toString();
			theme = ((TextView) page.findViewById(R.id.theme)).getText().toString();
			info = ((TextView) page.findViewById(R.id.info)).getText().toString();
			favorite = (CheckBox) page.findViewById(R.id.favorite);
		}
	}

	static String text(QuoteViewActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void authorQuotesPageWithButtonsAndSwipesAndCloseAtEitherEnd() {
		// Mark Twain has three quotes in the shipped data, so the counter runs from 1/3 to 3/3.
		QuoteViewActivity viewer = viewAuthor("Mark Twain");
		QuoteWidgetPage first = page(viewer, "Courage is resistance to fear, mastery of fear, not absence of fear.");
		assertEquals("Courage", first.theme);
		assertEquals("American writer (1835-1910)", first.info);
		assertEquals("Mark Twain", text(viewer, R.id.author));
		assertEquals("1/3", text(viewer, R.id.count));

		// Both the next button and a direct setCurrentItem update the counter, so the counter
		// follows the pager's position.
		viewer.findViewById(R.id.next).performClick();
		assertEquals("2/3", text(viewer, R.id.count));
		((ViewPager) viewer.findViewById(R.id.view_pager_quote)).setCurrentItem(2);
		assertEquals("3/3", text(viewer, R.id.count));
		page(viewer, "The secret of getting ahead is getting started.");
		// Pressing next on the last page closes the viewer rather than wrapping around.
		viewer.findViewById(R.id.next).performClick();
		assertTrue(viewer.isFinishing());

		QuoteViewActivity again = viewAuthor("Mark Twain");
		// A new viewer starts on the first page, so pressing previous closes it at the other end.
		again.findViewById(R.id.previous).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void noFilterClosesWithAToast() {
		// With no filter extra, the viewer finishes at once and shows the loading-error toast.
		assertTrue(view(new Intent(context, QuoteViewActivity.class)).isFinishing());
		assertEquals("error qoute loading", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newItemShowsOnlyQuotesNumberedFrom1782To2006() {
		QuoteViewActivity viewer = fromMenu(R.id.mi_new);
		// 13 quotes in the shipped data have ids from 1782 to 2006; each id is parsed as an
		// integer, so a non-numeric id would throw.
		assertEquals(13, viewer.listQuotes.getLength());
		for (int i = 0; i < viewer.listQuotes.getLength(); i++) {
			int id = Integer.parseInt(viewer.listQuotes.getQuote(i).id);
			assertTrue(id >= 1782 && id <= 2006);
		}
		assertEquals("1/13", text(viewer, R.id.count));
	}

	@Test
	public void randomItemShowsQuotesOfTheDatabase() {
		QuoteViewActivity viewer = fromMenu(R.id.mi_random);
		// 39 is the size of the whole citations table, the same count DataBaseHelperTest reads, so
		// the random list holds every quote.
		assertEquals(39, viewer.listQuotes.getLength());
		assertEquals("1/39", text(viewer, R.id.count));
	}

	@Test
	public void favoritesAreToggledByTheCheckboxAndListed() {
		// Favourites start empty in a new test, so the favourite item shows its toast and closes
		// before anything is marked.
		QuoteViewActivity empty = fromMenu(R.id.mi_favorite);
		assertEquals(context.getString(R.string.error_empty_favorite), ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());

		String citation = "I think, therefore I am.";
		QuoteWidgetPage page = page(viewAuthor("Rene Descartes"), citation);
		assertFalse(page.favorite.isChecked());
		// The click alone records the favourite; no other step comes before the favourites list
		// shows it below.
		page.favorite.performClick();

		QuoteViewActivity favorites = fromMenu(R.id.mi_favorite);
		assertEquals("1/1", text(favorites, R.id.count));
		page = page(favorites, citation);
		assertTrue(page.favorite.isChecked());
		// Unchecking removes the favourite, so the list is empty again and the next open closes.
		page.favorite.performClick();
		assertTrue(fromMenu(R.id.mi_favorite).isFinishing());
	}

	@Test
	public void clipboardButtonCopiesCitationAuthorAndInfo() {
		QuoteViewActivity viewer = viewAuthor("Socrates");
		viewer.findViewById(R.id.btn_clipboard).performClick();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard text is the citation, a newline, the author, a space and then the info.
		assertEquals("The unexamined life is not worth living.\nSocrates Greek philosopher (470-399 BC)",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(context.getString(R.string.clipboard_copied), ShadowToast.getTextOfLatestToast());
	}
}
