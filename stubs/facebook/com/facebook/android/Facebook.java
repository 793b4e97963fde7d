/*
 * Stand-in for the Facebook Android SDK's Facebook class, which is not served and whose sign-in
 * cannot run here: authorize signs in at once, authorizeCallback has nothing to finish, and
 * request logs the method, path and parameters it was given and answers an empty JSON object.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    /**
     * appId is ignored here, while the SDK's constructor throws IllegalArgumentException for a
     * null appId.
     */
    public Facebook(String appId) {
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        listener.onComplete(new Bundle());
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String request(String graphPath) {
        return request(graphPath, new Bundle(), "GET");
    }

    public String request(String graphPath, Bundle parameters, String httpMethod) {
        Log.i("Facebook", httpMethod + " " + graphPath + " " + parameters);
        return "{}";
    }
}
