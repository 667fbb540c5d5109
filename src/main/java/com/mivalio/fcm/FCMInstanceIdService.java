/*
 * Asks Firebase Messaging for the push token and passes the result to the given callback: the
 * token on success, or a failure after printing the stack trace.
 */
package com.mivalio.fcm;

import android.app.Activity;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Fetches the device's push token anew on every call.
 */
public class FCMInstanceIdService {

    public static void setCallback(final FCMTokenInterface callback, Activity activity) {
        FirebaseMessaging.getInstance().getToken(activity, new FirebaseMessaging.TokenCallback() {
            @Override
            public void onToken(String token) {
                callback.onTokenReceived(token);
            }

            @Override
            public void onError(Exception e) {
                // The exception is only logged here; onFailure receives no details.
                e.printStackTrace();
                callback.onFailure();
            }
        });
    }
}
