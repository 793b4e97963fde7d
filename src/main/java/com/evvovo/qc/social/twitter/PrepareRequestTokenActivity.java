/*
 * Runs in two launches that share static state. The first launch builds a Twitter client, asks for
 * a request token tied to CALLBACK_URL and hands that token's authorization URL to the browser.
 * The second launch is started by the callback: on a background thread it trades the verifier for
 * an access token, saves the token in the default preferences and posts the message through
 * TwitterUtils. Both launches finish at once, and the user sees results only as toasts posted to
 * the main thread.
 */
package com.evvovo.qc.social.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.evvovo.qc.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Gets the Twitter access token (OAuth 1.0a), stores it where TwitterUtils reads it and sends
 * tweet_msg. Launched without a data URI, it opens the authorization page of a new request token
 * in the browser. The browser returns to CALLBACK_URL with oauth_verifier, which starts it again.
 */
public class PrepareRequestTokenActivity extends Activity {

    /**
     * Passed as the OAuth callback, so the redirect comes back with this scheme and host plus
     * oauth_verifier; the second launch is recognized only by having a data URI.
     */
    public static final String CALLBACK_URL = "qc-twitter://callback";
    /**
     * Static so they outlive finish() and reach the instance the callback starts.
     */
    private static Twitter twitter;
    private static RequestToken requestToken;
    private static String message;
    /**
     * Created on the main thread during construction, so its posts run on the main looper even
     * when showResult is called from the worker thread.
     */
    private final Handler mTwitterHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri uri = getIntent().getData();
        // No data URI means a new share request, while any URI at all is treated as the callback.
        if (uri == null) {
            // Kept in a static field before the network calls so that the callback launch, a
            // separate instance, can still send it.
            message = getIntent().getStringExtra("tweet_msg");
            try {
                twitter = new TwitterFactory().getInstance();
                twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
                // Network round trip; the token it returns must stay in the static field until the
                // callback pairs it with the verifier.
                requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL())));
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception here ends in the unable toast, and no browser is opened.
                showResult(R.string.tweet_unable);
            }
        } else {
            // Read on the main thread; only this string and the preferences handle go to the
            // worker.
            final String verifier = uri.getQueryParameter("oauth_verifier");
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The network calls run off the main thread; the result toast comes back through
            // mTwitterHandler.
            new Thread() {
                public void run() {
                    try {
                        AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                        // The token is committed under the keys TwitterUtils reads before the
                        // tweet is sent, so it stays saved even if sending fails.
                        prefs.edit().putString("oauth_token", accessToken.getToken())
                                .putString("oauth_token_secret", accessToken.getTokenSecret())
                                .commit();
                        TwitterUtils.sendTweet(prefs, message);
                        showResult(R.string.tweet_sent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showResult(R.string.tweet_unable);
                    }
                }
            }.start();
        }
        // Runs right after the browser is launched or the worker is started, so this activity
        // never shows a screen of its own; the worker keeps going after finish, and its toast uses
        // the base context.
        finish();
    }

    /**
     * May be called from the worker or the main thread, because the toast is always built inside a
     * Runnable posted to mTwitterHandler.
     */
    private void showResult(final int messageId) {
        mTwitterHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(getBaseContext(), getString(messageId), Toast.LENGTH_LONG).show();
            }
        });
    }
}
