/*
 * Posts a quote text to Twitter, first starting the token authorization screen when the saved
 * preferences hold no credentials. The tweet is sent on a new background thread. The success or
 * failure toast is posted back through a Handler to the thread that created the activity. onResume
 * finishes the activity, so it closes as soon as it is shown, while a send that has started keeps
 * running.
 */
package com.evvovo.qc.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.evvovo.qc.R;
import com.evvovo.qc.social.twitter.PrepareRequestTokenActivity;
import com.evvovo.qc.social.twitter.TwitterUtils;

/**
 * Activity for post quotes to twitter
 * Check shared preference have access token
 */
public class TwitterActivity extends Activity {

	public static final String KEY_MESSAGE = "message";
	/**
	 * Being static, the message is shared by every instance of this class and is read by the
	 * background thread in sendTweet.
	 */
	private static String message;
	private SharedPreferences prefs;
	private final Handler mTwitterHandler = new Handler();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		if (getIntent().getStringExtra(KEY_MESSAGE) == null){
			Toast.makeText(
					this,
					getResources().getString(
							R.string.some_error), Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		message = getIntent().getStringExtra(KEY_MESSAGE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// if the user already authenticated
		if (TwitterUtils.isAuthenticated(prefs)) {
			sendTweet();

		} else {
			// else, need to authenticate
			Intent i = new Intent(getApplicationContext(),
					PrepareRequestTokenActivity.class);
			// Without stored credentials, the message is handed on as the tweet_msg extra for
			// PrepareRequestTokenActivity.
			i.putExtra("tweet_msg", message);
			startActivity(i);
		}
	}

	/** Tweet on the thread */
	public void sendTweet() {
		new Thread() {
			public void run() {
				try {
					TwitterUtils.sendTweet(prefs, message);
					// Toasts must be shown from the handler's thread, so the background thread
					// only posts the Runnable.
					mTwitterHandler.post(mUpdateTwitterNotification);
				} catch (Exception ex) {
					ex.printStackTrace();
					mTwitterHandler.post(mUpdateTwitterFailed);
					finish();
				}
			}
		}.start();
	}

	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(),
					getString(R.string.tweet_sent), Toast.LENGTH_LONG)
					.show();
		}
	};

	final Runnable mUpdateTwitterFailed = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(),
					getString(R.string.tweet_unable),
					Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}
}
