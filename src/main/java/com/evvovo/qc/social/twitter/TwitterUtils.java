/*
 * Posts to Twitter through twitter4j using the OAuth token and secret saved in shared preferences.
 * Each call builds a fresh client, and missing keys fall back to empty strings.
 */
package com.evvovo.qc.social.twitter;

import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterUtils {

    public static boolean isAuthenticated(SharedPreferences prefs) {
        String token = prefs.getString("oauth_token", "");
        String secret = prefs.getString("oauth_token_secret", "");

        try {
            AccessToken accessToken = new AccessToken(token, secret);
            Twitter twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
            twitter.setOAuthAccessToken(accessToken);
            // A network call that succeeds only with valid credentials; any exception from it or
            // from the setup ends in the false below.
            twitter.getAccountSettings();
            return true;
        } catch (TwitterException ex) {

        } catch (Exception ex) {

        }
        return false;
    }

    public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {
        String token = prefs.getString("oauth_token", "");
        String secret = prefs.getString("oauth_token_secret", "");

        AccessToken accessToken = new AccessToken(token, secret);
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        twitter.setOAuthAccessToken(accessToken);

        // long messages are posted as several tweets of 100 characters
        while (msg.length() > 100) {
            // A 250-character message goes out as two 100-character posts, then a final post of
            // the last 50 characters plus the suffix. Any failure propagates to the caller, and
            // nothing here removes the parts already posted.
            twitter.updateStatus(msg.substring(0, 100));
            msg = msg.substring(100);
        }
        twitter.updateStatus(msg + " Quotes Collection http://goo.gl/IG1p0");
    }

}
