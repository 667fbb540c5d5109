/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager (sign-in service; the real SDK
 * needs the maker's Facebook app id). No Facebook screen exists here: a login answers "cancelled"
 * unless a test has signed a user in with setSignedInUserForTest, then it answers success with that
 * user.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Starts a Facebook login and answers the registered callback. The answer is posted to the main
 * thread, as a real login's answer arrives after the login screen closes.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static LoginResult signedInUser;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the user the next logins sign in (null id: no user, logins are cancelled).
     */
    public static void setSignedInUserForTest(String id, String email, String name) {
        signedInUser = id == null ? null : new LoginResult(id, email, name);
    }

    /**
     * The callback answers every later login; it replaces the one registered before.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Asks for the given permissions; the answer goes to the registered callback on the main thread.
     */
    public void logIn(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final LoginResult user = signedInUser;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (user == null) {
                target.onCancel();
            } else {
                target.onSuccess(user);
            }
        });
    }
}
