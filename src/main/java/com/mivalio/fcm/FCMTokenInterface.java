package com.mivalio.fcm;

/**
 * Answer of FCMInstanceIdService.setCallback: exactly one of the two is called.
 */
public interface FCMTokenInterface {

    void onTokenReceived(String token);

    void onFailure();
}
