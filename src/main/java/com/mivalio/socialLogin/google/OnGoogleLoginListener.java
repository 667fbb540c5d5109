package com.mivalio.socialLogin.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Answer of a successful Google sign-in started by GoogleLogin.
 */
public interface OnGoogleLoginListener {

    void onSocialLogin(GoogleSignInAccount mGoogleSignInAccount);
}
