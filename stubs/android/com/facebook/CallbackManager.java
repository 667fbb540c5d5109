/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager (the real SDK needs the maker's
 * Facebook app id, so it cannot run here). Only the members the app calls.
 */
package com.facebook;

import android.content.Intent;

/**
 * Handle a screen passes its activity results to. The stand-in login starts no activity of its
 * own (see {@link com.facebook.login.LoginManager}), so no result is ever its own.
 */
public interface CallbackManager {

    /**
     * Returns true when the result belonged to a Facebook request; always false here.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Makes a CallbackManager.
     */
    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
