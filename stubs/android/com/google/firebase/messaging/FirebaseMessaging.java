/*
 * FCM token stand-in for com.google.firebase.messaging.FirebaseMessaging (push service; the real one
 * needs the maker's Firebase project). The token is made on the device: a random UUID, kept in
 * SharedPreferences so the same one is issued until the app's data is cleared.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Issues the device's push token. getToken answers directly, on the calling thread, before it
 * returns.
 */
public class FirebaseMessaging {
    private static final String PREFS_NAME = "fcm_token";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Answer of getToken: exactly one of the two is called.
     */
    public interface TokenCallback {
        void onToken(String token);

        void onError(Exception e);
    }

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Gives the kept token, or makes and keeps a new one; onError when it cannot be kept.
     */
    public void getToken(Context context, TokenCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
                callback.onError(new IOException("The token could not be saved"));
                return;
            }
        }
        callback.onToken(token);
    }
}
