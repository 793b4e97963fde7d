/*
 * Posts a message taken from the launching intent to the user's Facebook feed. onCreate checks
 * that the message is present and starts authorization with publish permission. Once authorization
 * completes, postOnWall sends the post, a toast reports the outcome and the activity closes.
 * onActivityResult forwards results to the SDK so that authorization can finish.
 */
package com.evvovo.qc.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.evvovo.qc.R;

public class FacebookActivity extends Activity {
	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private static String message;
	public static final String KEY_MESSAGE="message";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a message there is nothing to post, so the activity closes before any
		// authorization starts.
		if (getIntent().getStringExtra(KEY_MESSAGE) == null) {
			Toast.makeText(this, getResources().getString(R.string.some_error),
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		message = getIntent().getStringExtra(KEY_MESSAGE);
		facebook.authorize(this, new String[] { "publish_stream" },
				new DialogListener() {

					public void onComplete(Bundle values) {
						// postOnWall is reached only after authorization succeeds; every listener
						// branch ends by closing the activity.
						final int result = postOnWall(message) ? R.string.posted
								: R.string.facebook_error;
						Toast.makeText(FacebookActivity.this,
								getResources().getString(result),
								Toast.LENGTH_SHORT).show();
						finish();
					}

					public void onFacebookError(FacebookError e) {
						Toast.makeText(
								FacebookActivity.this,
								getResources()
										.getString(R.string.facebook_error),
								Toast.LENGTH_SHORT).show();
						finish();
					}

					public void onError(DialogError e) {
						Toast.makeText(FacebookActivity.this,
								getResources().getString(R.string.some_error),
								Toast.LENGTH_SHORT).show();
						finish();
					}

					public void onCancel() {
						Toast.makeText(FacebookActivity.this,
								getResources().getString(R.string.cancelled),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login may run in another activity; its result arrives here and must be passed to the SDK
		// so the DialogListener receives the outcome.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	public boolean postOnWall(String msg) {

		// Any exception here is printed and not rethrown; postOnWall returns whether the feed took
		// the post.
		try {
			// Fetches the user's profile; the response is not used.
			facebook.request("me");
			Bundle parameters = new Bundle();
			parameters.putString("message", msg);
			parameters.putString("description", "test test test");
			String response = facebook.request("me/feed", parameters, "POST");
			// A null, empty or literal "false" response counts as failure; any other text counts
			// as posted.
			if (response != null && !response.equals("")
					&& !response.equals("false")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
