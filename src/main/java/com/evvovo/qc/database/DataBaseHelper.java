/*
 * Provides a prebuilt SQLite file shipped in the app assets, copying it into the app's database
 * directory on first use and again whenever the file's stored version is below DATABASE_VERSION.
 * The constructor does the check, copy and open, so SQLiteOpenHelper's onCreate and onUpgrade have
 * nothing to do. The open handle is kept in the public dataBase field, and the enums list column
 * names whose toString() is used to build query strings.
 */
package com.evvovo.qc.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_PATH = "/data/data/com.evvovo.qc/databases/";
    private static final int DATABASE_VERSION = 4;
    private final Context dbContext;
    /**
     * The same name is used for the asset and for the file on the device.
     */
    private static String DATABASE_NAME = "citations.db";

    public static enum Quotes {
        _id, category, author, theme, citation, info
    }

    public static enum Authors {
        rowid, short_name, full_name, living_date, info, full_wiki
    }

    public static enum Favorite {
        rowid, quote_id, favorite
    }

    public static final String TABLE_QUOTES = "citations";

    public static final String TABLE_AUTHORS = "authors";

    public static final String TABLE_FAVORITE = "favorite";

    public SQLiteDatabase dataBase;
    private static DataBaseHelper instance;

    public static synchronized DataBaseHelper getInstance(Context context)

    {
        // After the first call the same helper is returned, whatever Context is passed.
        if (instance == null) {
            instance = new DataBaseHelper(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Returns "" instead of letting an IllegalStateException from the read escape; other
     * exceptions still propagate.
     */
    public static String FieldString(Cursor cur, String name) {
        String s = "";

        try {
            s = cur.getString(cur.getColumnIndex(name));
        } catch (IllegalStateException e) {

        }

        return s;
    }

    /**
     * Same pattern as FieldString, with 0 as the fallback.
     */
    public static int FieldInt(Cursor cur, String name) {
        int i = 0;

        try {
            i = cur.getInt(cur.getColumnIndex(name));
        } catch (IllegalStateException e) {

        }

        return i;

    }

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.dbContext = context;

        if (checkDataBaseExist()) {

            // Open the database
            openDataBase();

            checkDatabaseVersion();

        } else {

            try {
                // Creates an empty database file, and its directory, which the asset copy then
                // overwrites.
                this.getReadableDatabase();
                copyDataBase(DATABASE_NAME);
                // Closes the helper's own handle before the copied file is opened directly.
                close();
                openDataBase();
                // Stamps the copy with the current version so the next start keeps it.
                dataBase.setVersion(DATABASE_VERSION);
            } catch (IOException e) {
                e.printStackTrace();
                // Turned into an Error so construction never completes without a copied file.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * The source is always the DATABASE_NAME asset; the parameter only names the destination.
     */
    private void copyDataBase(String db) throws IOException {

        // Open your local db as the input stream
        InputStream myInput = dbContext.getAssets()
                .open(DATABASE_NAME);

        // Path to the just created empty db
        String outFileName = dbContext.getDatabasePath(db).getPath();

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read signals end of stream with -1.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    public SQLiteDatabase openDataBase() throws SQLException {
        // Any earlier handle from this method is closed first, so only the latest one stays open.
        if (dataBase != null && dataBase.isOpen()) {
            dataBase.close();
        }
        dataBase = SQLiteDatabase.openDatabase(dbContext.getDatabasePath(
                DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        return dataBase;
    }

    // Check databases exist
    private boolean checkDataBaseExist() {
        SQLiteDatabase checkDB = null;

        try {
            // Opening fails with SQLiteException when the file is absent, and that failure is the
            // "not found" signal here.
            checkDB = SQLiteDatabase.openDatabase(dbContext.getDatabasePath(
                    DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException error) {
            error.printStackTrace();
        }
        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    public void checkDatabaseVersion() {
        // getVersion reads the file's user_version: a file stamped 3 is replaced since 3 < 4, one
        // stamped 4 is kept.
        int oldVersion = dataBase.getVersion();

        if (oldVersion < DATABASE_VERSION) {
            replaceDataBase();
        }
        // Reopens even after a replacement, which has already opened the new file once.
        openDataBase();
    }

    private void replaceDataBase() {
        // delete old database
        close();
        // Removes the old file so the copy starts from nothing.
        dbContext.deleteDatabase(DATABASE_NAME);
        try {
            copyDataBase(DATABASE_NAME);
            openDataBase();
            dataBase.setVersion(DATABASE_VERSION);
        } catch (IOException e) {
            // Failures here are only logged, unlike the first-time copy in the constructor.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
