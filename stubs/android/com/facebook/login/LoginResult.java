/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginResult: the signed-in user a successful
 * login hands over (the real one carries an AccessToken and needs a Graph request for e-mail and
 * name; here the user's data come with it).
 */
package com.facebook.login;

/**
 * The user a Facebook login signed in: Facebook user id, e-mail and name.
 */
public class LoginResult {
    private final String userId;
    private final String email;
    private final String name;

    public LoginResult(String userId, String email, String name) {
        this.userId = userId;
        this.email = email;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
