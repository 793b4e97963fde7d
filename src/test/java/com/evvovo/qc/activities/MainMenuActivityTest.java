/*
 * Robolectric tests of the main menu, which start the app the way a launcher does: they resolve
 * the package's launch intent and build whichever activity it names. One test checks the twelve
 * item captions and the news dialog, which appears once per stored version number. The other
 * checks that a category item opens the tag cloud with that category's filter and caption.
 */
package com.evvovo.qc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evvovo.qc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	/** Starts the app as the launcher does: the activity the manifest names for MAIN/LAUNCHER. */
	@SuppressWarnings("unchecked")
	private Activity startFromLauncher() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is found by name, so the test follows whatever the manifest marks as launcher
		// instead of assuming MainMenuActivity.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup drives the activity through create, start and resume, so the menu views and any
		// dialog shown on start already exist.
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	@Test
	public void startShowsTwelveCaptionsAndTheNewsOncePerVersion() throws Exception {
		Activity menu = startFromLauncher();
		assertTrue(menu instanceof MainMenuActivity);
		// Ids and expected captions are paired by index, so the two arrays must stay in the same
		// order.
		int[] items = { R.id.mi_all, R.id.mi_random, R.id.mi_new, R.id.mi_favorite, R.id.mi_writers, R.id.mi_poets,
				R.id.mi_philosophy, R.id.mi_scientists, R.id.mi_sportsmen, R.id.mi_artists, R.id.mi_politician, R.id.mi_unknown };
		String[] captions = { "All", "Random", "New", "Favorite", "Writers", "Poets", "Philosophers", "Scientists",
				"Sportsmen", "Artists", "Politicians", "Unknown" };
		for (int i = 0; i < items.length; i++) {
			TextView caption = (TextView) menu.findViewById(items[i]).findViewById(R.id.tv_menu_item);
			assertEquals(captions[i], caption.getText().toString());
		}

		// The latest dialog is the news shown on the first start, and it closes through its own
		// btn_close button.
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(news.isShowing());
		assertEquals("Quotes Collection", shadowOf(news).getTitle().toString());
		news.findViewById(R.id.btn_close).performClick();
		assertFalse(news.isShowing());

		// A second start with the same stored version must not show the news again, so the shown
		// count stays at 1.
		startFromLauncher();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// a user of an older version sees the news of this one
		menu.getSharedPreferences("version", Context.MODE_PRIVATE).edit().putInt("version_number", 5).commit();
		startFromLauncher();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void categoryItemOpensItsTagCloud() throws Exception {
		Activity menu = startFromLauncher();
		// The click lands on the item's iv_logo image, as a user tapping the tile would.
		menu.findViewById(R.id.mi_poets).findViewById(R.id.iv_logo).performClick();

		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(TagsCloudActivity.class.getName(), started.getComponent().getClassName());
		// Poets are sent as filter 2; the default of 0 makes a missing extra fail the comparison.
		assertEquals(2, started.getIntExtra(TagsCloudActivity.KEY_EXTRAS_FILTER, 0));
		assertEquals("Poets", started.getStringExtra(TagsCloudActivity.KEY_EXTRAS_CAPTION));
	}
}
