/*
 * Robolectric tests of the shipped database file. The first use of QuotesDb installs citations.db
 * with version 4 and 39 quotes, a later open keeps user changes such as a favourite, and a file
 * stamped with an older version is replaced. countQuotes opens the file directly rather than
 * through QuotesDb.
 */
package com.evvovo.qc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void closeDb() {
		QuotesDb.get(context).closeDb();
	}

	private int countQuotes() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("citations.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT count(*) FROM citations", null);
		cursor.moveToFirst();
		// The version is read on every count, so each check also confirms that the file is stamped
		// 4.
		assertEquals(4, db.getVersion());
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	@Test
	public void firstStartCopiesTheShippedDatabaseAndLaterStartsKeepIt() {
		// Marking quote 12 writes into the installed file, which the reopen below must keep.
		QuotesDb.get(context).changeFavoriteState("12");
		assertEquals(39, countQuotes());

		// Closing and reopening makes QuotesDb open the file a second time; the favourite
		// surviving shows that the file was kept and not copied again.
		QuotesDb.get(context).closeDb();
		assertTrue(QuotesDb.get(context).isFavorite("12"));
	}

	@Test
	public void fileStampedBelowFourIsReplacedByTheShippedOne() {
		context.getDatabasePath("citations.db").getParentFile().mkdirs();
		// A one-row table stamped with version 3 plays the part of a file left by an older
		// install.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("citations.db"), null);
		old.execSQL("CREATE TABLE citations(_id INTEGER PRIMARY KEY, author TEXT)");
		old.execSQL("INSERT INTO citations VALUES (1, 'Old')");
		old.setVersion(3);
		old.close();

		QuotesDb.get(context);
		// Getting QuotesDb is enough to replace the file, after which the 39 shipped rows take the
		// place of the single old row.
		assertEquals(39, countQuotes());
	}
}
