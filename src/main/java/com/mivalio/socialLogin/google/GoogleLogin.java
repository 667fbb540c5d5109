package com.mivalio.socialLogin.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.mivalio.utility.Log;

/**
 * Google sign-in for a screen: createGoogleClient opens the account chooser, and the screen passes
 * its activity results to onActivityResult, which hands a signed-in account to the listener.
 */
public class GoogleLogin {
    private static final String TAG = GoogleLogin.class.getSimpleName();
    /**
     * Request code of the Google account chooser.
     */
    public static final int RC_GOOGLE_SIGN_IN = 9001;

    private final Activity activity;
    private OnGoogleLoginListener listener;

    public GoogleLogin(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks for the account's e-mail with the default sign-in.
     */
    public void createGoogleClient(OnGoogleLoginListener listener) {
        this.listener = listener;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(),
                RC_GOOGLE_SIGN_IN);
    }

    /**
     * Ignores results of other requests. A cancelled or failed sign-in is only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_GOOGLE_SIGN_IN || listener == null) {
            return;
        }
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            if (account != null) {
                listener.onSocialLogin(account);
            }
        } catch (ApiException e) {
            Log.e(TAG, "Google sign-in failed, status " + e.getStatusCode());
        }
    }
}
