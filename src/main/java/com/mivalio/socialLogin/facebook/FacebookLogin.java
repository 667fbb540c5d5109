package com.mivalio.socialLogin.facebook;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Facebook login for a screen: loginViaFacebook registers the listener once, doLogin starts a
 * login whose answer reaches that listener.
 */
public class FacebookLogin {
    /**
     * The socialType a Facebook login reports.
     */
    public static final int SOCIAL_TYPE_FACEBOOK = 1;

    private final Activity activity;

    public FacebookLogin(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the CallbackManager the screen must pass its activity results to.
     */
    public CallbackManager loginViaFacebook(final OnFacebookLoginListener listener) {
        CallbackManager callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                listener.onSocialLogin(SOCIAL_TYPE_FACEBOOK,
                        new FacebookLoginData(result.getUserId(), result.getEmail(), result.getName()));
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError();
            }
        });
        return callbackManager;
    }

    public void doLogin() {
        LoginManager.getInstance().logIn(activity, Arrays.asList("email", "public_profile"));
    }
}
