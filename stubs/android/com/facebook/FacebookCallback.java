/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookCallback: the listener the login answers.
 */
package com.facebook;

/**
 * Answer of a Facebook login: one of the three methods is called once per login.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
