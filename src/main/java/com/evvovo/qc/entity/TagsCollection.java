/*
 * Counts how many rows each author has in a cursor and maps those counts onto font sizes for a tag
 * cloud. The constructor fills the map and then fixes min and max, which getTagSize depends on.
 */
package com.evvovo.qc.entity;

import android.database.Cursor;

import com.evvovo.qc.database.DataBaseHelper;

import java.util.HashMap;
import java.util.Map;

public class TagsCollection {

	public Map<String, Integer> tagsCollection;
	public int min;
	public int max;

    private final int tagMinSize = 16;
    private final int tagMaxSize = 35;

	public TagsCollection(Cursor allRecords) {
		tagsCollection = new HashMap<String, Integer>();

		// count how many quotes each author has
		if (allRecords.getCount() != 0) {
			// Reads from the cursor's current position onward, so a cursor still before its first
			// row yields every row.
			while (allRecords.moveToNext()) {
				String author = DataBaseHelper.FieldString(allRecords,
						DataBaseHelper.Quotes.author.toString());
				Integer freq = tagsCollection.get(author);
				tagsCollection.put(author, (freq == null) ? 1 : freq + 1);
			}
		}

		calculateMinMax();
	}

	private void calculateMinMax() {
		max = 1;
		min = 999999;
		for (Map.Entry<String, Integer> entry : tagsCollection.entrySet()) {
			if (min > entry.getValue())
				min = entry.getValue();
			if (max < entry.getValue())
				max = entry.getValue();
		}
	}

	// scales the frequency linearly into the range tagMinSize..tagMaxSize
	public int getTagSize(int frequency) {
		// With min 1, max 5 and frequency 3, the value is 2/4 of 19, which is 9.5; it rounds to
		// 10, giving size 26.
		float m = (float) (frequency - min) / (float) (max - min) * (float) (tagMaxSize - tagMinSize);
		return Math.round(m) + tagMinSize;
	}

}
