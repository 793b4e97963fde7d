/*
 * Fills a plain value holder from the cursor's current row, looking up each column through
 * DataBaseHelper.FieldString by the name of a DataBaseHelper.Quotes constant.
 */
package com.evvovo.qc.entity;

import android.database.Cursor;

import com.evvovo.qc.database.DataBaseHelper;

/**
 * One row of the citations table; quote holds the citation column.
 */
public class Quote {

	public String id, author, theme, quote, info;

	/**
	 * The cursor must already sit on a row, because the constructor reads from it and never moves
	 * it.
	 */
	public Quote(Cursor cur) {
		id = DataBaseHelper.FieldString(cur, DataBaseHelper.Quotes._id.toString());
		author = DataBaseHelper.FieldString(cur, DataBaseHelper.Quotes.author.toString());
		theme = DataBaseHelper.FieldString(cur, DataBaseHelper.Quotes.theme.toString());
		quote = DataBaseHelper.FieldString(cur, DataBaseHelper.Quotes.citation.toString());
		info = DataBaseHelper.FieldString(cur, DataBaseHelper.Quotes.info.toString());
	}

}
