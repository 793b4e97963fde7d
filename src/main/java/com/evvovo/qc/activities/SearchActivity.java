/*
 * Runs a text search over quotes and shows the hits in an expandable list, with one group per
 * author and that author's matching quotes as its children. The query comes from an ACTION_SEARCH
 * intent. executeSearch uses one search cursor to collect the distinct authors, then
 * createChildren runs a second query per author to fill in quote texts and ids. Three fields,
 * arrayGroups, arrayChildren and arrayId, share the same group index and are read by both the
 * adapter and the click listener. Picking a quote returns a result intent naming the author and
 * the quote id, then closes the activity.
 */
package com.evvovo.qc.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evvovo.qc.R;
import com.evvovo.qc.database.DataBaseHelper;
import com.evvovo.qc.database.QuotesDb;

import java.util.HashMap;
import java.util.Map;

/**
 * Search view with sections
 */
public class SearchActivity extends Activity {

	/**
	 * Quote ids per author, parallel to arrayChildren: arrayId[g][c] is the id of the quote shown
	 * at group g, child c. It is filled as a side effect of createChildren.
	 */
	private String[][] arrayId;
	private String[][] arrayChildren;
	private String[] arrayGroups;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		// get request
		Intent intent = getIntent();
		// Without a search action nothing is queried and the list stays empty.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			executeSearch(query);
		}
	}

	/** Creating cursor from search request */
	private void executeSearch(String query) {
		Cursor searchResult;
		// search
		searchResult = QuotesDb.get(this).searchQuotes(query);
		ExpandableListView lvExp = (ExpandableListView) findViewById(R.id.lv_result);
		TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
		// search empty
		if (searchResult == null || !searchResult.moveToFirst()) {
			lvExp.setVisibility(View.GONE);
		} else {
			// Groups must be built before children, because createChildren runs one query for each
			// author in arrayGroups.
			arrayGroups = createGroups(searchResult);
			arrayChildren = createChildren(arrayGroups, query);
			SearchListAdapter slAdapter = new SearchListAdapter();
			lvExp.setAdapter(slAdapter);

			lvExp.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {
					Intent searchById = new Intent(SearchActivity.this,
							QuoteViewActivity.class).putExtra(
							QuoteViewActivity.FILTER_AUTHOR,
							arrayGroups[groupPosition]).putExtra(
							QuoteViewActivity.FILTER_JUMPTO,
							arrayId[groupPosition][childPosition]);
					// return the chosen quote to the caller
					setResult(Activity.RESULT_OK, searchById);
					finish();
					// Returning false reports the click as not consumed, so the list's default
					// handling still runs.
					return false;
				}

			});
			// hide tvEmpty
			tvEmpty.setVisibility(View.GONE);
		}
		searchResult.close();

	}

	/** Load cursor and fill groups(authors) */
	private String[] createGroups(Cursor searchResult) {
		String[] result;
		searchResult.moveToFirst();
		// Authors are deduplicated through the map keys, so the group order is the HashMap
		// iteration order rather than the cursor order. For example, rows by A, B, A yield two
		// groups, A and B, in no fixed order.
		Map<String, String> authors = new HashMap<String, String>();
		while (!searchResult.isAfterLast()) {
			String author = DataBaseHelper.FieldString(searchResult,
					DataBaseHelper.Quotes.author.toString());
			authors.put(author, author);
			searchResult.moveToNext();
		}

		result = new String[authors.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : authors.entrySet()) {
			result[i] = entry.getValue();
			i++;
		}

		return result;
	}

	/** For each author fill found quotes and their ids, return quotes array */
	private String[][] createChildren(String[] authorName, String query) {
		// Each row of the result and of arrayId is sized by its own sub-cursor, so groups can hold
		// different numbers of children.
		String[][] result = new String[authorName.length][];
		arrayId = new String[authorName.length][];

		for (int i = 0; i < authorName.length; i++) {

			String author = authorName[i];
			Cursor subCursor = QuotesDb.get(this).searchQuotesWithAuthor(query,
					author);
			
			String[] subArray = new String[subCursor.getCount()];
			String[] subId = new String[subCursor.getCount()];
			int k = 0;
			// For an empty sub-cursor the loop is skipped, and both arrays for that author stay
			// zero-length.
			if (subCursor.moveToFirst() && subCursor.getCount() > 0) {
				while (!subCursor.isAfterLast()) {
					subArray[k] = DataBaseHelper.FieldString(subCursor,
							DataBaseHelper.Quotes.citation.toString());
					subId[k] = DataBaseHelper.FieldString(subCursor,
							DataBaseHelper.Quotes._id.toString());
					subCursor.moveToNext();
					k++;
				}
			}
			arrayId[i] = subId;
			result[i] = subArray;
			subCursor.close();
		}

		return result;
	}

	/**
	 * Adapter for expandable list of search results grouped by author
	 */
	private class SearchListAdapter extends BaseExpandableListAdapter {
		public Object getChild(int groupPosition, int childPosition) {
			return arrayChildren[groupPosition][childPosition];
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return arrayChildren[groupPosition].length;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call without reusing convertView, and only the
			// TextView inside it is returned.
			final LayoutInflater inflater = LayoutInflater
					.from(SearchActivity.this);
			convertView = inflater.inflate(R.layout.display_item,
					parent, false);

			TextView child = (TextView) convertView
					.findViewById(R.id.tv_search_child);
			child.setText(getChild(groupPosition, childPosition).toString());

			return child;
		}

		public Object getGroup(int groupPosition) {
			return arrayGroups[groupPosition];
		}

		public int getGroupCount() {
			return arrayGroups.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			final LayoutInflater inflater = LayoutInflater
					.from(SearchActivity.this);
			convertView = inflater.inflate(R.layout.display_header,
					parent, false);

			TextView author = (TextView) convertView
					.findViewById(R.id.tv_search_parent);
			author.setText(getGroup(groupPosition).toString());

			return author;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}
	}

}
