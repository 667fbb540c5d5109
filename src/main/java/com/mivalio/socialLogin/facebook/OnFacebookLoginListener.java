package com.mivalio.socialLogin.facebook;

/**
 * Answer of a Facebook login started by FacebookLogin.
 */
public interface OnFacebookLoginListener {

    /**
     * socialType is 1 (Facebook); loginData holds the signed-in user.
     */
    void onSocialLogin(int socialType, FacebookLoginData loginData);

    void onCancel();

    void onError();
}
