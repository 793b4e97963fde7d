/*
 * Keeps every row of a quotes cursor in memory as Quote objects, along with a current position.
 * Callers move the position with updateNumber or set it directly, and the getters read fields of
 * the quote at that position. Nothing here clamps the position, so callers check isNotFirst and
 * isNotLast before stepping by INCREMENT or DECREMENT.
 */
package com.evvovo.qc.entity;

import android.database.Cursor;

import java.util.ArrayList;

public class QuotesList {

	public static final int INCREMENT = 1;
	public static final int DECREMENT = -1;

	private ArrayList<Quote> quotesCollection;
	private int currentPosition;

	public QuotesList(Cursor cur) {
		quotesCollection = new ArrayList<Quote>();
		currentPosition = 0;
		loadQuotes(cur);
	}

	private void loadQuotes(Cursor cur) {
		Quote quote;
		
		// moveToFirst rewinds the cursor, so rows are read from the start whatever its prior
		// position; an empty cursor leaves the list empty.
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			quote = new Quote(cur);
			quotesCollection.add(quote);
		}
	}

	public void jumpToQuoteWithId(String id) {
		// Adds the index of the first matching id to the current position, so it lands on that
		// quote only when called at position 0, as right after construction; with no match it adds
		// the list size.
		for (Quote quote : quotesCollection) {
			if (quote.id.equals(id))
				break;
			currentPosition++;
		}
	}
	
	public void setCurrentPosition(int position) {
		currentPosition = position;
	}
	
	public int getCurrentPosition() {
		return currentPosition;
	}

	public boolean isNotLast() {
		return currentPosition + 1 != quotesCollection.size();
	}

	public boolean isNotFirst() {
		return currentPosition != 0;
	}

	public void updateNumber(int increment) {
		currentPosition += increment;
	}
	
	public int getLength() {
		return quotesCollection.size();
	}

	public Quote getQuote() {
		return quotesCollection.get(currentPosition);
	}
	
	public Quote getQuote(int position) {
		return quotesCollection.get(position);
	}

	public String getQuoteId() {
		return quotesCollection.get(currentPosition).id;
	}

	public String getQuoteAuthor() {
		return quotesCollection.get(currentPosition).author;
	}

	public String getQuoteTheme() {
		return quotesCollection.get(currentPosition).theme;
	}

	public String getQuoteCitation() {
		return quotesCollection.get(currentPosition).quote;
	}

	public String getQuoteInfo() {
		return quotesCollection.get(currentPosition).info;
	}

}
