/*
 * Robolectric tests of sharing a quote. The share button opens a chooser with six types. Each type
 * either starts an SMS, mail or chooser intent carrying the quote, or starts the Facebook or
 * VKontakte activity. The VKontakte tests run the OAuth flow against the vkontakte object, which
 * is created before each test and stopped after it, and whose wall list records what was posted.
 * They cover a first authorization, a later share with the saved token, a refused token and
 * redirects whose state does not match.
 */
package com.evvovo.qc.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evvovo.qc.R;
import com.evvovo.qc.activities.FacebookActivity;
import com.evvovo.qc.activities.QuoteViewActivityTest;
import com.evvovo.qc.activities.VkontakteActivity;
import com.evvovo.qc.database.QuotesDb;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HttpClientTestRunner.class)
public class ShareTypesProviderTest {

	/**
	 * The text handed to the social activities is author, colon, space and citation, unlike the
	 * citation-first SMS and clipboard forms.
	 */
	static final String SOCRATES = "Socrates: The unexamined life is not worth living.";
	private final Context context = RuntimeEnvironment.getApplication();
	private VkontakteApiStandIn vkontakte;

	@Before
	public void startVkontakte() throws Exception {
		vkontakte = new VkontakteApiStandIn();
	}

	@After
	public void stopVkontakte() {
		vkontakte.stop();
		QuotesDb.get(context).closeDb();
	}

	/** Opens the viewer at the author's first quote and presses share. */
	private static AlertDialog chooser(String author) {
		QuoteViewActivityTest.viewAuthor(author).findViewById(R.id.btn_share).performClick();
		// The chooser is an AlertDialog, so it is the latest dialog shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks the row of this type in the chooser and returns what it starts. */
	public static Intent share(String author, int type) {
		// Rows are clicked by position, which works because the chooser lists the types in TYPE_
		// order.
		shadowOf(chooser(author)).clickOnItem(type);
		// The started intent is read from the application's shadow, so the viewer instance is not
		// needed.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper until a toast shows, as a result posted from a network thread does. */
	public static String awaitToast() throws InterruptedException {
		// Tries up to 400 times, 25 ms apart, for about ten seconds; each try sleeps to give the
		// worker time and then runs whatever it posted to the main looper.
		for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	@Test
	public void chooserListsSixTypesInTypeOrder() {
		AlertDialog chooser = chooser("Socrates");
		assertEquals(context.getString(R.string.select_social), shadowOf(chooser).getTitle().toString());
		ListAdapter rows = chooser.getListView().getAdapter();
		int[] names = { R.string.share_sms, R.string.share_mail, R.string.share_tweet, R.string.share_facebook,
				R.string.share_vkontakte, R.string.share_external };
		int[] icons = { R.drawable.share_sms, R.drawable.share_mail, R.drawable.share_tweet, R.drawable.share_facebook,
				R.drawable.share_vkontakte, R.drawable.share_external };
		// Six rows for types 0 to 5; each row's name and icon are checked by its position.
		assertEquals(6, rows.getCount());
		for (int type = 0; type < 6; type++) {
			View row = rows.getView(type, null, chooser.getListView());
			assertEquals(context.getString(names[type]), ((TextView) row.findViewById(R.id.text_item)).getText().toString());
			// getCreatedFromResId tells which drawable resource the icon was made from.
			assertEquals(icons[type], shadowOf(((ImageView) row.findViewById(R.id.icon_item)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void smsMailAndOtherAppsGetTheQuoteInTheirForm() {
		Intent sms = share("Socrates", ShareType.TYPE_SMS);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// smsto: with no number leaves the choice of recipient to the user.
		assertEquals(Uri.parse("smsto:"), sms.getData());
		// The SMS body is the citation, a newline and the author, without the info.
		assertEquals("The unexamined life is not worth living.\nSocrates", sms.getStringExtra("sms_body"));

		// The started intent wraps the mail intent in EXTRA_INTENT, and the inner intent is the
		// one checked.
		Intent mail = share("Socrates", ShareType.TYPE_MAIL).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertEquals(context.getString(R.string.subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The HTML body is only checked for containing the citation.
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("The unexamined life is not worth living."));

		Intent other = share("Socrates", ShareType.TYPE_EXTERNAL);
		assertEquals(Intent.ACTION_CHOOSER, other.getAction());
		other = other.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", other.getType());
		// Other apps get the author-first text followed by the via_external string.
		assertEquals(SOCRATES + context.getString(R.string.via_external), other.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookSignsInPostsToTheFeedAndClosesOrToastsWithoutAMessage() {
		Intent intent = share("Socrates", ShareType.TYPE_FACEBOOK);
		// The message goes under KEY_MESSAGE, and the activity finishes once it has posted.
		assertEquals(SOCRATES, intent.getStringExtra(FacebookActivity.KEY_MESSAGE));
		assertTrue(start(FacebookActivity.class, intent).isFinishing());
		assertEquals(context.getString(R.string.posted), ShadowToast.getTextOfLatestToast());
		// The post is checked through the lines logged under the Facebook tag: one of them must be
		// a POST to me/feed whose parameters hold the message.
		boolean posted = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook"))
			posted |= item.msg.startsWith("POST me/feed") && item.msg.contains("message=" + SOCRATES);
		assertTrue(posted);

		// Started with no message, the activity finishes with the some_error toast.
		assertTrue(start(FacebookActivity.class, new Intent(context, FacebookActivity.class)).isFinishing());
		assertEquals(context.getString(R.string.some_error), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Shares the quote to VKontakte, checks the authorization URL it opens and plays the browser: opens
	 * it at the stand-in and returns the redirect it answers.
	 */
	private Uri authorizeVkontakte() throws Exception {
		Intent intent = share("Socrates", ShareType.TYPE_VKONTAKTE);
		assertEquals(SOCRATES, intent.getStringExtra(VkontakteActivity.KEY_MESSAGE));
		// The activity opens the authorization page through a started intent whose data is the
		// URL.
		Uri authorization = shadowOf(start(VkontakteActivity.class, intent)).getNextStartedActivity().getData();
		assertEquals("/oauth/authorize", authorization.getPath());
		assertEquals("wall", authorization.getQueryParameter("scope"));
		HttpURLConnection browser = (HttpURLConnection) new URL(authorization.toString()).openConnection();
		// Redirects are not followed, so the 302 response and its Location header can be read as a
		// browser would receive them.
		browser.setInstanceFollowRedirects(false);
		assertEquals(302, browser.getResponseCode());
		Uri redirect = Uri.parse(browser.getHeaderField("Location"));
		// The redirect goes to blank.html, with the token in the fragment.
		assertEquals("http://api.vkontakte.ru/blank.html", redirect.getScheme() + "://" + redirect.getHost() + redirect.getPath());
		// The state at the end of the fragment must equal the state sent in the authorization
		// request, because the activity checks it on return.
		assertTrue(redirect.getFragment().endsWith("&state=" + authorization.getQueryParameter("state")));
		return redirect;
	}

	@Test
	public void vkontakteAuthorizesInTheBrowserPostsAndThenPostsAtOnceWithTheSavedToken() throws Exception {
		// Sending the redirect as an ACTION_VIEW intent plays the browser's return to the app.
		start(VkontakteActivity.class, new Intent(Intent.ACTION_VIEW, authorizeVkontakte()));
		// The post runs off the main thread, so the test waits for its toast.
		assertEquals(context.getString(R.string.vk_sent), awaitToast());
		assertEquals(Arrays.asList(SOCRATES), vkontakte.wall);
		// The token is saved under the vkontakte preference key for later shares.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).contains("vkontakte"));

		// Reset so that awaitToast waits for the second share's toast instead of returning the
		// first one.
		ShadowToast.reset();
		assertTrue(start(VkontakteActivity.class, share("Socrates", ShareType.TYPE_VKONTAKTE)).isFinishing());
		// With a token saved, no authorization page is opened and the post goes out at once.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(context.getString(R.string.vk_sent), awaitToast());
		assertEquals(Arrays.asList(SOCRATES, SOCRATES), vkontakte.wall);
	}

	@Test
	public void vkontakteWithARefusedTokenToastsUnableAndAuthorizesAgain() {
		// The server refuses this token, so the share shows vk_unable, opens authorization again
		// and posts nothing.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("vkontakte", "expired").commit();
		VkontakteActivity activity = start(VkontakteActivity.class, share("Socrates", ShareType.TYPE_VKONTAKTE));
		// Idling the main looper delivers the result that was posted back to it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.vk_unable), ShadowToast.getTextOfLatestToast());
		assertEquals("/oauth/authorize", shadowOf(activity).getNextStartedActivity().getData().getPath());
		assertTrue(vkontakte.wall.isEmpty());
	}

	@Test
	public void vkontakteRedirectAfterARestartWithASavedTokenIsRefused() {
		// Clearing the static message plays a process restart, in which the message pending from
		// before is gone.
		ReflectionHelpers.setStaticField(VkontakteActivity.class, "message", null);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("vkontakte", "saved").commit();
		// The redirect carries a state this test never sent; with no pending message and a saved
		// token, it must end in error_token with nothing posted.
		start(VkontakteActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://api.vkontakte.ru/blank.html#access_token=new&state=old")));
		assertEquals(context.getString(R.string.error_token), ShadowToast.getTextOfLatestToast());
		assertTrue(vkontakte.wall.isEmpty());
	}

	@Test
	public void vkontakteRedirectWithAnotherStateIsRefused() throws Exception {
		String redirect = authorizeVkontakte().toString();
		// The redirect keeps everything up to its state, which is replaced with forged; the
		// refusal must also leave no token saved.
		start(VkontakteActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse(redirect.substring(0, redirect.indexOf("&state=")) + "&state=forged")));
		assertEquals(context.getString(R.string.error_token), ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("vkontakte"));
		assertTrue(vkontakte.wall.isEmpty());
	}
}
