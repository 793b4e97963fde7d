/*
 * Home-screen widget that shows a quote's text, with a button that refreshes it and a tap on the
 * text that opens the quote in QuoteViewActivity. onUpdate reads one cursor from QuotesDb and
 * gives each widget instance that cursor's next row. onReceive reruns onUpdate for every instance
 * of this provider when the refresh broadcast arrives.
 */
package com.evvovo.qc.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.evvovo.qc.R;
import com.evvovo.qc.activities.QuoteViewActivity;
import com.evvovo.qc.database.QuotesDb;

public class WidgetProvider_4x1 extends AppWidgetProvider {

	public static String ACTION_REFRESH = "refresh widget";
	public static String ACTION_OPEN = "open quote";
	public static String WIDGET_ID = "widget id";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		int appWidgetId;
		Cursor quote = null;

		String stringQuoteId = "";
		String stringQuote = "";
		String stringAuthor = null;

		quote = QuotesDb.get(context).getQuotesWidget();

		for (int i = 0; i < appWidgetIds.length; i++) {
			appWidgetId = appWidgetIds[i];

			// With no cursor, the quote text stays empty and the id extra carries the db_error
			// string; otherwise columns are read by index as author, id and quote.
			if (quote == null) {
				stringQuoteId = context.getString(R.string.db_error);
			} else {
				// Each instance advances one row, so several instances show successive rows of the
				// same cursor.
				quote.moveToNext();
				stringAuthor = quote.getString(0);
				stringQuoteId = quote.getString(1);
				stringQuote = quote.getString(2);
			}

			RemoteViews widgetView = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout_4x1);
			widgetView.setTextViewText(R.id.tv_widget1, stringQuote);

			Intent openQuote = new Intent(context, QuoteViewActivity.class);
			openQuote.setAction(ACTION_OPEN);
			// The author becomes the filter and the id goes under "jump to"; with no cursor,
			// filter is null and "jump to" holds the error text.
			openQuote.putExtra("filter", stringAuthor);
			openQuote.putExtra("jump to", stringQuoteId);

			Intent refreshQuote = new Intent(context, WidgetProvider_4x1.class);
			refreshQuote.setAction(ACTION_REFRESH);

			// Extras don't make PendingIntents distinct, so each instance has its own request code.
			// FLAG_CANCEL_CURRENT replaces only this instance's one with this iteration's extras.
			PendingIntent openIntent = PendingIntent.getActivity(context, appWidgetId,
					openQuote, PendingIntent.FLAG_CANCEL_CURRENT);
			// The refresh intent carries no extras and is the same for every instance, so one
			// shared request code with FLAG_UPDATE_CURRENT is enough.
			PendingIntent refreshIntent = PendingIntent.getBroadcast(context, 1,
					refreshQuote, PendingIntent.FLAG_UPDATE_CURRENT);

			widgetView.setOnClickPendingIntent(R.id.btn_widget1, refreshIntent);
			widgetView.setOnClickPendingIntent(R.id.tv_widget1, openIntent);
			appWidgetManager.updateAppWidget(appWidgetId, widgetView);
		}
		if (quote != null)
			quote.close();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// The explicit component on the refresh intent routes it only to this class; standard
		// widget broadcasts are already handled by super.onReceive.
		if (intent.getAction().equals(ACTION_REFRESH)) {

			ComponentName thisAppWidget = new ComponentName(
					context.getPackageName(), WidgetProvider_4x1.class.getName());
			int[] appWidgetIds = AppWidgetManager.getInstance(context)
					.getAppWidgetIds(thisAppWidget);
			onUpdate(context, AppWidgetManager.getInstance(context),
					appWidgetIds);
		}
	}
}
