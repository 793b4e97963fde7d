/*
 * A compound menu entry with a caption and a logo image. initialize sets both from resource ids,
 * and one of the set…Reaction methods decides which screen a tap on the logo opens. Each of those
 * replaces the logo's single click listener, so only the last one called takes effect.
 */
package com.evvovo.qc.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovo.qc.R;
import com.evvovo.qc.activities.QuoteViewActivity;
import com.evvovo.qc.activities.TagsCloudActivity;

public class MenuItem extends LinearLayout {

	private TextView tvCaption;
	public ImageView ivLogo;

	private Context context;

	public MenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// attachToRoot true makes the inflated layout a child of this view, so the findViewById
		// calls below search it.
		LayoutInflater.from(context).inflate(R.layout.menu_item, this, true);

		tvCaption = (TextView) findViewById(R.id.tv_menu_item);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
	}

	public void initialize(int caption, int logo) {
		tvCaption.setText(getResources().getString(caption));
		ivLogo.setBackgroundDrawable(getResources().getDrawable(logo));
	}

	public void setTagsCloudClickReaction(final int action) {
		ivLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here filter is an int, while the quote-view reactions put a String under the
				// same key; the caption is read at click time, so it reflects whatever initialize
				// set.
				Intent intent = new Intent()
						.setClass(context, TagsCloudActivity.class)
						.putExtra("filter", action)
						.putExtra("caption", tvCaption.getText().toString());
				context.startActivity(intent);
			}
		});
	}

	public void setNewQuotesReaction(final int from, final int to) {
		ivLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent()
						.setClass(context, QuoteViewActivity.class)
						.putExtra("filter", "new").putExtra("from", from)
						.putExtra("to", to);
				context.startActivity(intent);
			}
		});
	}

	public void setRandomQuotesReaction() {
		ivLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent()
						.setClass(context, QuoteViewActivity.class)
						.putExtra("filter", "random");
				context.startActivity(intent);
			}
		});
	}

	public void setFavoriteQuotesReaction() {
		ivLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent()
						.setClass(context, QuoteViewActivity.class)
						.putExtra("filter", "favorite");
				context.startActivity(intent);
			}
		});
	}

}
