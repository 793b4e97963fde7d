/*
 * Gives the app one shared handle on the quotes database and wraps each read and favorite change
 * as a query on it. get() builds a DataBaseHelper, which copies or refreshes the database file,
 * and keeps the handle it opens; closeDb() closes it and clears the singleton so the next get()
 * opens a new one. Reads return Cursors that the caller must close, and adding a favorite through
 * this class never writes a second row for a quote id that already has one.
 */
package com.evvovo.qc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class QuotesDb {

    private final SQLiteDatabase db;
    private static QuotesDb instance = null;

    private QuotesDb(SQLiteDatabase sqLiteDatabase) {
        db = sqLiteDatabase;
    }

    public static synchronized QuotesDb get(Context context) {
        if (instance == null) {
            // A new helper is built here rather than DataBaseHelper.getInstance, so the first
            // get() may run the asset copy.
            DataBaseHelper databaseHelper = new DataBaseHelper(context);
            instance = new QuotesDb(databaseHelper.openDataBase());
        }

        return instance;
    }

    public void closeDb() {
        db.close();
        // Clearing the singleton makes the next get() open the database again.
        instance = null;
    }

    public Cursor getQuotesRandom() {
        // The LIMIT rides in the orderBy argument, giving up to 100 rows in random order.
        return db.query(DataBaseHelper.TABLE_QUOTES, null,
                null, null, null, null, "RANDOM() LIMIT 100", null);
    }

    public Cursor getQuotesInRange(int min, int max) {
        // Both bounds are inclusive: 10 and 20 give "_id >= 10 and _id <= 20", up to 11 rows.
        return db.query(DataBaseHelper.TABLE_QUOTES, null,
                DataBaseHelper.Quotes._id + " >= " + String.valueOf(min) + " and " + DataBaseHelper.Quotes._id + " <= " + String.valueOf(max), null, null, null,
                null);
    }

    public Cursor getQuotesByAuthor(String author) {
        // Exact match on the author, passed as a bound argument rather than inlined.
        return db.query(DataBaseHelper.TABLE_QUOTES, null,

                DataBaseHelper.Quotes.author + " = ?", new String[]{String.valueOf(author)}, null, null,
                null);
    }

    public Cursor getQuotesWidget() {
        // Only the four columns listed, up to 50 rows in random order.
        return db.query(DataBaseHelper.TABLE_QUOTES, new String[]{
                        DataBaseHelper.Quotes.author.toString(),
                        DataBaseHelper.Quotes._id.toString(),
                        DataBaseHelper.Quotes.citation.toString(),
                        DataBaseHelper.Quotes.info.toString()
                },
                null,
                null, null, null, "RANDOM() LIMIT 50", null);
    }

    public Cursor getAuthorsAll() {
        // Author of every quote row, duplicates included, since no grouping is applied.
        return db.query(DataBaseHelper.TABLE_QUOTES, new String[]{
                        DataBaseHelper.Quotes.author.toString()
                }, null,
                null, null, null, null);
    }

    public Cursor getAuthorsNew() {
        // Same query as getAuthorsAll.
        return db.query(DataBaseHelper.TABLE_QUOTES, new String[]{
                        DataBaseHelper.Quotes.author.toString()
                }, null,
                null, null, null, null);
    }

    public Cursor getAuthorsByCategory(int category) {
        // Returns full quote rows whose category equals the number, compared with a quoted
        // literal: 3 gives category='3'.
        return db.query(DataBaseHelper.TABLE_QUOTES,
                null,
                DataBaseHelper.Quotes.category.toString() + "='"
                        + Integer.toString(category) + "'",
                null, null, null, null);
    }

    public Cursor searchQuotes(String query) {
        String[] projection = new String[]{
                DataBaseHelper.Quotes._id.toString(),
                DataBaseHelper.Quotes.citation.toString(),
                DataBaseHelper.Quotes.author.toString()
        };

        String selection = DataBaseHelper.Quotes.citation.toString() + " LIKE ?";

        // Substring match: "love" binds as %love%, and any % or _ in the query act as wildcards;
        // results are ordered by author.
        return db.query(DataBaseHelper.TABLE_QUOTES, projection,
                selection,
                new String[]{"%" + query + "%"}, null, null, DataBaseHelper.Quotes.author.toString(),
                null);
    }

    public Cursor searchAuthors(String query) {
        String[] projection = new String[]{
                DataBaseHelper.Quotes._id.toString(),
                DataBaseHelper.Quotes.author.toString()
        };

        String selection = DataBaseHelper.Quotes.author.toString() + " LIKE ?";

        // Grouped by author, so one row per matching author, with _id taken from one of that
        // author's rows.
        return db.query(DataBaseHelper.TABLE_QUOTES,
                projection,
                selection,
                new String[]{"%" + query + "%"}, DataBaseHelper.Quotes.author.toString(), null, null,
                null);
    }

    public Cursor searchQuotesWithAuthor(String query, String author) {
        String[] projection = new String[]{
                DataBaseHelper.Quotes._id.toString(),
                DataBaseHelper.Quotes.citation.toString(),
                DataBaseHelper.Quotes.author.toString()
        };

        String selection = DataBaseHelper.Quotes.citation.toString()
                + " LIKE ? AND "
                + DataBaseHelper.Quotes.author.toString() + " = ?";

        // Arguments bind in order: the citation pattern first, then the exact author.
        return db.query(DataBaseHelper.TABLE_QUOTES,
                projection,
                selection,
                new String[]{"%" + query + "%", String.valueOf(author)}, null, null, DataBaseHelper.Quotes.author.toString(),
                null);
    }

    public void changeFavoriteState(String id) {
        // Toggles the state: an existing favorite is removed, otherwise one is added.
        if (isFavorite(id)) {
            deleteFavorite(id);
        } else {
            setFavorite(id);
        }
    }

    public Cursor getFavoriteQuotes() {
        // Implicit join of citations and favorite on _id = quote_id, so only favored quotes
        // appear, with the columns of both tables, ordered by _id.
        return db
                .query(DataBaseHelper.TABLE_QUOTES + "," + DataBaseHelper.TABLE_FAVORITE,
                        null,
                        DataBaseHelper.Quotes._id.toString()
                                + '=' + DataBaseHelper.Favorite.quote_id.toString(),
                        null, null, null, DataBaseHelper.Quotes._id.toString());
    }

    public boolean isFavorite(String id) {
        Cursor cursor = db.query(DataBaseHelper.TABLE_FAVORITE, null,
                DataBaseHelper.Favorite.quote_id.toString() + "=?",
                new String[]{id}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // Any matching row makes the quote a favorite; only the count decides.
            int cnt = cursor.getCount();
            cursor.close();
            return cnt != 0;
        }
        return false;
    }

    private void setFavorite(String id) {
        // This guard keeps one favorite row per quote even when called directly.
        if (!isFavorite(id)) {
            ContentValues args = new ContentValues();
            args.put(DataBaseHelper.Favorite.quote_id.toString(), id);
            // The boolean is stored by SQLite as 1.
            args.put(DataBaseHelper.Favorite.favorite.toString(), true);
            db.insert(
                    DataBaseHelper.TABLE_FAVORITE,
                    null,
                    args);
        }
    }

    private void deleteFavorite(String id) {
        if (isFavorite(id)) {
            // Deletes every favorite row for that quote id.
            db.delete(DataBaseHelper.TABLE_FAVORITE,
                    DataBaseHelper.Favorite.quote_id.toString()
                            + "=?", new String[]{id});
        }
    }
}
