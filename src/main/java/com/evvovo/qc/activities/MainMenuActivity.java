/*
 * Main menu screen. It inflates main_menu and binds each MenuItem widget to a label, an icon and a
 * click reaction. On each creation it compares a stored version number with currentVersion to show
 * a news dialog once per version increase. Most items open the tags cloud with a category filter,
 * while the new, random and favorite items get their own reactions. The search button starts the
 * system search.
 */
package com.evvovo.qc.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evvovo.qc.R;
import com.evvovo.qc.widgets.MenuItem;

public class MainMenuActivity extends Activity {

	private static final String PREFS_NAME = "version";
	private static final String KEY_VERSION = "version_number";
	/**
	 * Compared with the value saved under KEY_VERSION; raising it makes the news dialog appear
	 * once more on the next launch.
	 */
	private static final int currentVersion = 6;
	/**
	 * This count and maxRecordsNew are passed to the new-quotes menu item as its old and new
	 * bounds.
	 */
	private static final int maxRecordsOld = 1782;
	private static final int maxRecordsNew = 2006;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_menu);
		initUi();
		checkAndShowNews();
		
	}

	private void initUi() {
		ImageButton ibSearch = (ImageButton) findViewById(R.id.btn_search);
		ibSearch.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}			
		});

		// The tags-cloud items differ only in their string, icon and TagsCloudActivity filter
		// constant.
		MenuItem miAll = (MenuItem) findViewById(R.id.mi_all);
		miAll.initialize(R.string.mi_all, R.drawable.mm_all);
		miAll.setTagsCloudClickReaction(TagsCloudActivity.FILTER_ALL);

		MenuItem miNew = (MenuItem) findViewById(R.id.mi_new);
		miNew.initialize(R.string.mi_new, R.drawable.mm_new);
		// The new-quotes item receives the two record counts instead of a filter.
		miNew.setNewQuotesReaction(maxRecordsOld, maxRecordsNew);

		MenuItem miRandom = (MenuItem) findViewById(R.id.mi_random);
		miRandom.initialize(R.string.mi_random, R.drawable.mm_random);
		miRandom.setRandomQuotesReaction();

		MenuItem miFavorite = (MenuItem) findViewById(R.id.mi_favorite);
		miFavorite.initialize(R.string.mi_favorite, R.drawable.mm_favorite);
		miFavorite.setFavoriteQuotesReaction();

		MenuItem miWriters = (MenuItem) findViewById(R.id.mi_writers);
		miWriters.initialize(R.string.mi_writers, R.drawable.mm_writers);
		miWriters.setTagsCloudClickReaction(TagsCloudActivity.FILTER_WRITER);

		MenuItem miPoets = (MenuItem) findViewById(R.id.mi_poets);
		miPoets.initialize(R.string.mi_poets, R.drawable.mm_poets);
		miPoets.setTagsCloudClickReaction(TagsCloudActivity.FILTER_POETS);

		MenuItem miPhilosophers = (MenuItem) findViewById(R.id.mi_philosophy);
		miPhilosophers.initialize(R.string.mi_philosophy, R.drawable.mm_philosophy);
		miPhilosophers.setTagsCloudClickReaction(TagsCloudActivity.FILTER_PHILOS);

		MenuItem miScientists = (MenuItem) findViewById(R.id.mi_scientists);
		miScientists.initialize(R.string.mi_scientists, R.drawable.mm_science);
		miScientists.setTagsCloudClickReaction(TagsCloudActivity.FILTER_SCIENCE);

		MenuItem miPolitician = (MenuItem) findViewById(R.id.mi_politician);
		miPolitician.initialize(R.string.mi_politician, R.drawable.mm_politic);
		miPolitician.setTagsCloudClickReaction(TagsCloudActivity.FILTER_POLITICIAN);

		MenuItem miSportsmen = (MenuItem) findViewById(R.id.mi_sportsmen);
		miSportsmen.initialize(R.string.mi_sportsmen, R.drawable.mm_sport);
		miSportsmen.setTagsCloudClickReaction(TagsCloudActivity.FILTER_SPORT);

		MenuItem miArtists = (MenuItem) findViewById(R.id.mi_artists);
		miArtists.initialize(R.string.mi_artists, R.drawable.mm_artists);
		miArtists.setTagsCloudClickReaction(TagsCloudActivity.FILTER_ARTISTS);

		MenuItem miUnknown = (MenuItem) findViewById(R.id.mi_unknown);
		miUnknown.initialize(R.string.mi_unknown, R.drawable.mm_unknown);
		miUnknown.setTagsCloudClickReaction(TagsCloudActivity.FILTER_UNKNOWN);
	}

	private void checkAndShowNews() {
		// Declared final so the close button's listener can dismiss it.
		final AlertDialog dialog;
		SharedPreferences config = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// A missing key reads as 0, so a fresh install sees the dialog because currentVersion is
		// 6.
		int lastVersion = config.getInt(KEY_VERSION, 0);
		// Example: stored 5 and current 6 gives 6 > 5, so 6 is saved and the dialog is shown; on
		// the next launch 6 > 6 fails and nothing appears.
		if (currentVersion > lastVersion) {
			SharedPreferences.Editor editor = config.edit();
			// The new version is saved before the dialog opens, so the dialog appears once per
			// version even if the user leaves without pressing close.
			editor.putInt(KEY_VERSION, currentVersion);
			editor.commit();
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent because the dialog supplies its own container once
			// setView is called.
			final LinearLayout contentView = (LinearLayout) inflater.inflate(
					R.layout.news_dialog, null);
			builder.setView(contentView);
			dialog = builder.create();
			dialog.setTitle("Quotes Collection");
			Button close = (Button) contentView.findViewById(R.id.btn_close);
			close.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
