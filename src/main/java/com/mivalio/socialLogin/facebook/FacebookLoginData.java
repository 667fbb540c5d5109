package com.mivalio.socialLogin.facebook;

import java.io.Serializable;

/**
 * The Facebook user a login signed in. Travels to the sign-up screen in a Bundle.
 */
public class FacebookLoginData implements Serializable {
    private final String socialUserID;
    private final String email;
    private final String name;

    public FacebookLoginData(String socialUserID, String email, String name) {
        this.socialUserID = socialUserID;
        this.email = email;
        this.name = name;
    }

    /**
     * The Facebook user id, sent as the social token.
     */
    public String getSocialUserID() {
        return socialUserID;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "FacebookLoginData{socialUserID=" + socialUserID + ", email=" + email + ", name=" + name + "}";
    }
}
