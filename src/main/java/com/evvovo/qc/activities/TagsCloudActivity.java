/*
 * Shows a tag cloud of author names for one category and opens the quote view for an author when
 * that author's tag is tapped. onCreate reads the filter and caption from the intent and loads an
 * author cursor. It turns the cursor into a TagsCollection of name to integer value, then adds one
 * TextView per entry to a PredicateLayout, with the text size taken from getTagSize of that value.
 * The layout is placed in the ScrollView only after every tag has been added. A search button
 * starts the platform search request.
 */
package com.evvovo.qc.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovo.qc.R;
import com.evvovo.qc.database.QuotesDb;
import com.evvovo.qc.entity.TagsCollection;
import com.evvovo.qc.widgets.PredicateLayout;

import java.util.Map;

/**
 * TagsCloud Activity (with category filter)
 */
public class TagsCloudActivity extends Activity {

	/** default and reserved filter */
	public final static int FILTER_RANDOM = 0, FILTER_WRITER = 1, FILTER_POETS = 2,
			FILTER_PHILOS = 3, FILTER_SCIENCE = 4, FILTER_POLITICIAN = 5,
			FILTER_SPORT = 6, FILTER_ARTISTS = 7, FILTER_UNKNOWN = 8;
	/** all authors */
	public final static int FILTER_ALL = -2;
	
	/** collections tags for jump data extras */
	public static final String KEY_EXTRAS_FILTER = "filter", 
			KEY_EXTRAS_CAPTION = "caption";
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tags_cloud);
		// search button
		ImageButton ibSearch = (ImageButton) findViewById(R.id.btn_search);
		ibSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSearchRequested();
			}
		});

		ScrollView scroll = (ScrollView)findViewById(R.id.container);
        PredicateLayout ll = new PredicateLayout(this);
        // get param according to intent extras
        int filter = getIntent().getIntExtra(KEY_EXTRAS_FILTER, 
				FILTER_RANDOM);
        
        String caption = getIntent().getStringExtra(KEY_EXTRAS_CAPTION);
        // set caption
        TextView tvCaption = (TextView) findViewById(R.id.title_text);
        tvCaption.setText(caption);
        
        // A null cursor means loadData failed and has already called finish, so building the cloud
        // is skipped.
        Cursor authors = loadData(filter);
        if (authors == null)
        	return;
        TagsCollection authorsMap = new TagsCollection(authors);
        authors.close();
        
		// tags for view
        for (Map.Entry<String, Integer> entry : authorsMap.tagsCollection.entrySet()){
        	// The author name serves both as the label and as the FILTER_AUTHOR value that the
        	// tag's click passes on.
        	addTag(ll, entry.getKey(),
        			authorsMap.getTagSize(entry.getValue()), entry.getKey());
        }

        scroll.addView(ll);
	}
	
	private void addTag(PredicateLayout layout, String name, final int size, final String eventFilter){
		TextView tag = new TextView(this);
		tag.setText(name);
		tag.setTextSize(size);
		tag.setTextColor(getResources().getColor(R.color.tags));
		// open tag list
		tag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent()
				.setClass(TagsCloudActivity.this, QuoteViewActivity.class)
				.putExtra(QuoteViewActivity.FILTER_AUTHOR, eventFilter);
	    		startActivity(intent);
			}
		});

		layout.addView(tag, new PredicateLayout.LayoutParams(15, 0));
	}

	/** Loading data to Cursor according by 
	 * FILTER_ALL or a category filter
	 * @return authors names from category*/
	private Cursor loadData(int literaryFilter) {
		Cursor authors = null;
		
		try {
			// FILTER_ALL (-2) loads every author. Any other value, including the default
			// FILTER_RANDOM of 0 when no extra is given, is passed as a category number to
			// getAuthorsByCategory.
			switch (literaryFilter) {
			case FILTER_ALL:
				authors = QuotesDb.get(this).getAuthorsAll();
				break;
			
			default:
				authors = QuotesDb.get(this).getAuthorsByCategory(
						literaryFilter);
				break;
			}
		} catch (Exception e) {
			// On a database error the user sees a toast, the activity is asked to finish, and null
			// is returned to onCreate.
			Toast.makeText(this, getString(R.string.db_error), Toast.LENGTH_LONG).show();
			finish();
		}
		
        return authors;
	}

}
