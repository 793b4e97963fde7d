/*
 * Posts a text message to a user's wall through the api.vkontakte.ru web API, getting an access
 * token through an OAuth token-response browser redirect when needed. onCreate first tries a post
 * with the token kept in default SharedPreferences. Only if that returns -1 does it either send
 * the user to the browser authorization page (no data URI) or, when started with the redirect URI,
 * check the returned state, save the new token and post on a background thread. The message and
 * the expected state are static so they outlive the instance that opened the browser. Results
 * reach the user as toasts posted through a main-thread Handler.
 */
package com.evvovo.qc.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.evvovo.qc.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;

import org.apache.amber.oauth2.client.request.OAuthClientRequest;
import org.apache.amber.oauth2.common.exception.OAuthSystemException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VkontakteActivity extends Activity {

    private static final String ACCESS_TOKEN_TAG = "access_token=";
    private static final String STATE_TAG = "state=";
    /**
     * Random state sent with the authorization request; static so the instance handling the
     * redirect can compare it, and cleared after one use.
     */
    private static String authState;
    private String newAccessToken;

    /**
     * Created with the activity on the main thread, so runnables posted from the posting thread
     * show their toasts there.
     */
    private final Handler mVkHandler = new Handler();

    public static final String KEY_MESSAGE = "message";
    /**
     * Static because a redirect intent carries no extra, so the text from the launching intent
     * must be kept for the later instance.
     */
    private static String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getStringExtra(KEY_MESSAGE) != null) {
            message = getIntent().getStringExtra(KEY_MESSAGE);
        }

        // This posts a message with the stored token. Any result other than -1 ends the activity
        // here.
        if (isAuthenticated(message)) {
            finish();
            return;
        }

        final Uri uri = getIntent().getData();
        if (uri == null) {
            accessTokenRequest();
        } else {

            // The expected state is read and then cleared before the comparison, so a second
            // redirect carrying the same state finds null and is rejected.
            newAccessToken = extractAccessToken(uri);
            final String expectedState = authState;
            authState = null;
            // A missing token, no pending request or a state mismatch each reject the redirect
            // without saving anything.
            if (newAccessToken == null || expectedState == null
                    || !expectedState.equals(extractState(uri))) {
                Toast.makeText(this, R.string.error_token,
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            saveToken(newAccessToken);

            // The network call runs off the main thread and is not stopped by finish; its toasts
            // still arrive through mVkHandler.
            postOnWall.start();
            finish();
        }
    }

    private void saveToken(String vkAccessToken) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("vkontakte", vkAccessToken);
        editor.commit();
    }

    private void accessTokenRequest() {
        try {
            // 130 random bits written in base 32, which is at most 26 characters.
            authState = new BigInteger(130, new SecureRandom()).toString(32);
            final OAuthClientRequest request = OAuthClientRequest
                    .authorizationLocation(
                            "https://api.vkontakte.ru/oauth/authorize")
                    .setClientId("YOUR_VK_CLIENT_ID").setScope("wall")
                    .setState(authState)
                    .setRedirectURI("http://api.vkontakte.ru/blank.html").setResponseType("token")
                    .buildQueryMessage();
            // buildQueryMessage places client id, scope, state, redirect URI and response type in
            // the query of this URI.
            final String auth = request.getLocationUri();

            Log.d("Debug: Authorization request", auth);

            // Hands authorization to a browser and ends this instance; a later onCreate reads the
            // redirect URI from getIntent().getData().
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(auth)));
            finish();
        } catch (OAuthSystemException e) {
            // On this path authState stays set and the activity stays open.
            Toast.makeText(this, R.string.error_auth, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Returns the value after the first "access_token=", up to the next "&" or the end of the URI
     * string. Returns null when the tag is absent.
     */
    private String extractAccessToken(Uri uri) {
        // Example: for a URI ending "blank.html#access_token=abc&expires_in=86400&state=xyz" the
        // result is "abc"; a token at the very end runs to the end of the string.
        final String responseFull = uri.toString();
        final int keyFirstChar = responseFull.indexOf(ACCESS_TOKEN_TAG);
        if (keyFirstChar >= 0) {
            final int keyEnd = responseFull.indexOf('&', keyFirstChar);
            return responseFull.substring(keyFirstChar + ACCESS_TOKEN_TAG.length(),
                    keyEnd >= 0 ? keyEnd : responseFull.length());
        } else {
            return null;
        }
    }

    private String extractState(Uri uri) {
        // The state is looked up only in the fragment; a URI without one yields null, which fails
        // the check in onCreate.
        final String fragment = uri.getFragment();
        if (fragment == null) {
            return null;
        }
        // Example: fragment "access_token=abc&state=xyz" splits into two parts and yields "xyz".
        for (String param : fragment.split("&")) {
            if (param.startsWith(STATE_TAG)) {
                return param.substring(STATE_TAG.length());
            }
        }
        return null;
    }

    final Runnable mUpdateVkOk = new Runnable() {
        public void run() {
            Toast.makeText(getBaseContext(), getString(R.string.vk_sent),
                    Toast.LENGTH_LONG).show();
        }
    };

    final Runnable mUpdateVkFailed = new Runnable() {
        public void run() {
            Toast.makeText(getBaseContext(),
                    getString(R.string.vk_unable),
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * One thread object per activity instance; onCreate starts it at most once, as a Thread can
     * only be started once.
     */
    private Thread postOnWall = new Thread() {

        public void run() {
            // Reads the static message and the newAccessToken that onCreate sets before start().
            if (message != null)
                postOnTheWall(message, newAccessToken);
        }

    };

    /**
     * Returns the index of "post_id" in the response, which is -1 when it is absent. Also returns
     * -1 on an encoding or I/O failure. The success toast is shown only when the body holds
     * "post_id".
     */
    private int postOnTheWall(String message, String token) {
        final int ERROR_MESSAGE = -1;
        try {
            // Encoded with UTF-8 because the text goes into the query string; spaces become "+".
            message = URLEncoder.encode(message, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            mVkHandler.post(mUpdateVkFailed);
            return ERROR_MESSAGE;
        }
        // Both parameters travel in the URL, and the POST itself has no body.
        StringBuilder request = new StringBuilder();
        request.append("https://api.vkontakte.ru/method/").append("wall.post").append("?message=")
                .append(message).append("&access_token=")
                .append(token);

        final HttpClient httpclient = new DefaultHttpClient();
        final HttpPost httppost = new HttpPost(request.toString());

        try {
            final HttpResponse response = httpclient.execute(httppost);
            final HttpEntity entity = response.getEntity();
            final String responseText = EntityUtils.toString(entity);

            // Success is judged only by "post_id" appearing in the reply; a body starting with it
            // gives index 0, which callers still count as success since they test only for -1.
            final int postIdIndex = responseText.indexOf("post_id");
            mVkHandler.post(postIdIndex >= 0 ? mUpdateVkOk : mUpdateVkFailed);

            return postIdIndex;
        } catch (ClientProtocolException e) {
            mVkHandler.post(mUpdateVkFailed);
        } catch (IOException e) {
            mVkHandler.post(mUpdateVkFailed);
        }

        return ERROR_MESSAGE;
    }

    private boolean isAuthenticated(String message) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty default means no token has been saved yet.
        String token = sharedPref.getString("vkontakte", "");

        // Needs both a saved token and a message; the post runs on the calling thread.
        if (!token.equalsIgnoreCase("") && message != null) {
            int response = postOnTheWall(message, token);
            // -1 covers both a missing post_id and any failure, so a stale token falls through to
            // the rest of onCreate after a failure toast has been queued.
            if (response != -1) {
                return true;
            }
        }
        return false;
    }
}
