/*
 * A view showing one quote's text, info and theme with a favorite checkbox. The box starts from
 * the database's favorite state, and toggling it reports the quote id to the listener set through
 * setOnFavoriteClickListener.
 */
package com.evvovo.qc.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovo.qc.R;
import com.evvovo.qc.database.QuotesDb;
import com.evvovo.qc.entity.Quote;

public class QuoteWidget extends RelativeLayout {

	private CheckBox cbFavorite;
	public OnFavoriteClickListener onFavoriteClickListener;

	public static interface OnFavoriteClickListener {
		void onFavoriteClick(String id);
	}
	
	public QuoteWidget(final Context context, final Quote quote) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.quote_widget, this, true);
		TextView cite = (TextView) findViewById(R.id.citation);
		TextView info = (TextView) findViewById(R.id.info);
		TextView theme = (TextView) findViewById(R.id.theme);
		cbFavorite = (CheckBox) findViewById(R.id.favorite);

		// This is set before the change listener is attached, so the initial state does not
		// trigger onFavoriteClick.
		cbFavorite.setChecked(QuotesDb.get(context).isFavorite(quote.id));

		cite.setText(quote.quote);
		info.setText(quote.info);
		theme.setText(quote.theme);

		cbFavorite
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// Setting the same state again fires no new change event, so this does not
						// recurse. The listener must already be set when the user toggles, and it
						// receives only the id, not isChecked.
						cbFavorite.setChecked(isChecked);
						onFavoriteClickListener.onFavoriteClick(quote.id);
					}
				});
	}
	
	public void setOnFavoriteClickListener(OnFavoriteClickListener listener) {
		this.onFavoriteClickListener = listener;
	}

}
