/*
 * Robolectric tests that run the Twitter share from the quote viewer through OAuth authorization
 * to posted statuses, against a local TwitterApiStandIn server made anew before each test and
 * stopped after it. tweetFromViewer returns what TwitterActivity starts for the shared quote.
 * authorizeAndTweet follows that intent through PrepareRequestTokenActivity and the browser's
 * callback, then waits for the sent toast. The tests check the stored token, the recorded
 * statuses, a second tweet and a refused token.
 */
package com.evvovo.qc.social.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.evvovo.qc.R;
import com.evvovo.qc.activities.TwitterActivity;
import com.evvovo.qc.database.QuotesDb;
import com.evvovo.qc.social.ShareType;
import com.evvovo.qc.social.ShareTypesProviderTest;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	private static final String MESSAGE = "Pierre de Coubertin: The most important thing in the Olympic Games is not to win "
			+ "but to take part, just as the most important thing in life is not the triumph but the struggle.";
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private TwitterApiStandIn twitter;

	@Before
	public void startTwitter() throws Exception {
		twitter = new TwitterApiStandIn();
	}

	@After
	public void stopTwitter() {
		// The server binds the same fixed port every time, so it must be stopped here before the
		// next test's constructor can bind it again.
		twitter.stop();
		QuotesDb.get(context).closeDb();
	}

	/** Shares the quote to Twitter from the viewer and returns what TwitterActivity starts. */
	private Intent tweetFromViewer() {
		Intent tweet = ShareTypesProviderTest.share("Pierre de Coubertin", ShareType.TYPE_TWEET);
		assertEquals(MESSAGE, tweet.getStringExtra(TwitterActivity.KEY_MESSAGE));
		// setup() takes the activity through create, start and resume. The result is null when the
		// activity starts nothing, and nextTweetGoesAtOnceWithTheStoredToken relies on that.
		return shadowOf(Robolectric.buildActivity(TwitterActivity.class, tweet).setup().get()).getNextStartedActivity();
	}

	private void authorizeAndTweet() throws Exception {
		Intent prepare = tweetFromViewer();
		assertEquals(PrepareRequestTokenActivity.class.getName(), prepare.getComponent().getClassName());
		Intent browser = shadowOf(Robolectric.buildActivity(PrepareRequestTokenActivity.class, prepare).setup().get())
				.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("/oauth/authorize", browser.getData().getPath());
		String requestToken = browser.getData().getQueryParameter("oauth_token");

		// Replays the browser's return to the callback URL. approve gives the verifier issued with
		// the request token, or null for an unknown token, and the server's access_token step
		// refuses null.
		Robolectric.buildActivity(PrepareRequestTokenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
				PrepareRequestTokenActivity.CALLBACK_URL + "?oauth_token=" + requestToken + "&oauth_verifier="
						+ twitter.approve(requestToken)))).setup();
		assertEquals(context.getString(R.string.tweet_sent), ShareTypesProviderTest.awaitToast());
	}

	@Test
	public void firstTweetAuthorizesInTheBrowserStoresTheTokenAndTweetsInPieces() throws Exception {
		authorizeAndTweet();
		assertTrue(prefs.getString("oauth_token", "").length() > 0);
		assertTrue(prefs.getString("oauth_token_secret", "").length() > 0);
		// The message does not fit in one tweet, so two statuses are expected: its first 100
		// characters, then the rest with the app's signature and link.
		assertEquals(Arrays.asList(MESSAGE.substring(0, 100), MESSAGE.substring(100) + " Quotes Collection http://goo.gl/IG1p0"),
				twitter.statuses);
	}

	@Test
	public void nextTweetGoesAtOnceWithTheStoredToken() throws Exception {
		authorizeAndTweet();
		// Clears the first tweet's toast so that the toast awaited next comes from the second
		// tweet.
		ShadowToast.reset();
		assertEquals(null, tweetFromViewer());
		assertEquals(context.getString(R.string.tweet_sent), ShareTypesProviderTest.awaitToast());
		// Two shares of the same long message, each split in two, give four statuses.
		assertEquals(4, twitter.statuses.size());
	}

	@Test
	public void refusedTokenSendsTheUserToAuthorizeAgainAndNoMessageCloses() {
		// The server never issued these tokens, so it answers 401 and the app has to start
		// authorization again.
		prefs.edit().putString("oauth_token", "forged").putString("oauth_token_secret", "forged").commit();
		assertEquals(PrepareRequestTokenActivity.class.getName(), tweetFromViewer().getComponent().getClassName());

		// Started without a message extra, the activity finishes and shows the generic error
		// toast.
		assertTrue(Robolectric.buildActivity(TwitterActivity.class).setup().get().isFinishing());
		assertEquals(context.getString(R.string.some_error), ShadowToast.getTextOfLatestToast());
	}
}
