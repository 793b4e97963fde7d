/*
 * Shared base for screens that show one quote at a time from a QuotesList. onCreate builds the
 * quote_view layout and wires the navigation, clipboard, share and search buttons. It then hands
 * the launching intent to the subclass's handleIntent, which must fill listQuotes. New intents and
 * successful results for ACTIVITY_REQUEST_CODE go through the same handleIntent, and subclasses
 * move through the list with nextQuote and prevQuote.
 */
package com.evvovo.qc.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovo.qc.R;
import com.evvovo.qc.entity.QuotesList;
import com.evvovo.qc.social.ShareTypesProvider;

public abstract class BasicQuoteViewActivity extends Activity implements OnClickListener {

	protected TextView author, count;
	protected Button next, previous;
	/**
	 * Set by the subclass in handleIntent; every button handler here reads it, so it must be
	 * non-null before the first click.
	 */
	protected QuotesList listQuotes;
	protected static final int ACTIVITY_REQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quote_view);
		// initUI runs before handleIntent so the view fields already exist when the subclass fills
		// them.
		initUI();
		handleIntent(getIntent());
	}

	protected abstract void handleIntent(Intent intent);

	protected void initUI() {
		author = (TextView) findViewById(R.id.author);
		count = (TextView) findViewById(R.id.count);
		next = (Button) findViewById(R.id.next);
		previous = (Button) findViewById(R.id.previous);
		next.setOnClickListener(this);
		previous.setOnClickListener(this);

		ImageButton ibClipboard = (ImageButton) findViewById(R.id.btn_clipboard);
		ibClipboard.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				// The copied text is the citation, a newline, then the author and info separated
				// by one space.
				sb.append(listQuotes.getQuoteCitation()).append("\n")
				.append(listQuotes.getQuoteAuthor()).append(" ")
				.append(listQuotes.getQuoteInfo());
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(sb.toString());
				Toast.makeText(BasicQuoteViewActivity.this, getResources().getString(R.string.clipboard_copied), Toast.LENGTH_SHORT).show();
			}
		});

		ImageButton ibShare = (ImageButton) findViewById(R.id.btn_share);
		ibShare.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ShareTypesProvider.showChooser(BasicQuoteViewActivity.this,
						listQuotes.getQuote());
			}
		});

		ImageButton ibSearch = (ImageButton) findViewById(R.id.btn_search);
		ibSearch.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}			
		});
	}

	/**
	 * Moves forward only when a later quote exists; at the last quote the position is left
	 * unchanged and false is returned so the caller can react.
	 */
	protected boolean nextQuote() {
		if (listQuotes.isNotLast()) {
			listQuotes.updateNumber(QuotesList.INCREMENT);
			return true;
		}
		return false;
	}

	protected boolean prevQuote() {
		if (listQuotes.isNotFirst()) {
			listQuotes.updateNumber(QuotesList.DECREMENT);
			return true;
		}
		return false;
	}

	protected void showCloseWithWarning(int warningMessageId) {
		Toast.makeText(this, getString(warningMessageId),
				Toast.LENGTH_LONG)
				.show();
		// The activity closes right after the toast is queued, so the message is seen over
		// whatever screen comes next.
		finish();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The platform hands this object back through getLastNonConfigurationInstance after a
		// configuration change such as rotation, so the same list object can be reused.
		return this.listQuotes;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Storing the new intent keeps getIntent in step with the one just handled.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful result for request code 1 replaces the shown data; a cancelled return
		// leaves the current quotes as they are.
		if (requestCode == ACTIVITY_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			setIntent(intent);
			handleIntent(intent);
		}
	}
}
