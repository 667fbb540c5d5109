/*
 * Exercises the e-mail check, guest login and social login flows of CheckEmailActivity against the
 * stubs/ server. Before each test, a fresh AppDriver starts the server and points the app at it,
 * then the driver launches the app with no session to reach this screen. Each test works the
 * screen's views and then checks one of three things: the Intent of the next screen the app
 * started, the stored session, or the visible message and focus. After each test, the Facebook
 * test user is cleared and the server is stopped.
 */
package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonParser;
import com.mivalio.AppDriver;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.socialLogin.facebook.FacebookLoginData;
import com.mivalio.stubserver.Reply;
import com.mivalio.utility.Prefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Check e-mail, guest login and social login, from the CheckEmailActivity the start opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckEmailActivityTest {
    /**
     * A new driver per test, so each test talks to its own server on a free port.
     */
    private AppDriver driver;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        // The driver must exist first: its constructor saves the server URL that the screen's
        // network calls read.
        driver = new AppDriver();
        screen = driver.openCheckEmail();
    }

    @After
    public void tearDown() {
        // Clears any Facebook user that a test set with setSignedInUserForTest, so later tests do
        // not start with one.
        LoginManager.setSignedInUserForTest(null, null, null);
        driver.stop();
    }

    private EditText email() {
        return screen.findViewById(R.id.metEmail);
    }

    /**
     * Types the text, taps Continue and waits for the next screen; the result is null if none
     * starts within the driver's 10 s wait, which then fails the caller's asserts.
     */
    private Intent continueWith(String text) {
        email().setText(text);
        screen.findViewById(R.id.btnContinue).performClick();
        return driver.nextStarted();
    }

    @Test
    public void registeredEmailOpensSignInWithTheEmailAndCountry() {
        Intent next = continueWith("user@example.com");
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("user@example.com", next.getStringExtra("email_or_phone"));
        assertEquals("IN", next.getStringExtra("country_code"));
        assertEquals("AS", next.getStringExtra("continent_code"));
        assertEquals(101, next.getIntExtra("from_screen", 0));
    }

    @Test
    public void unregisteredEmailOpensSignUp() {
        Intent next = continueWith("someone.new@example.com");
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("someone.new@example.com", next.getStringExtra("email_or_phone"));
    }

    @Test
    public void emptyAndInvalidEmailsShowTheirMessageAndFocusTheField() {
        // An empty field must fail first with the required message, before any address check.
        screen.findViewById(R.id.btnContinue).performClick();
        assertTrue(driver.waitForText(screen, screen.getString(R.string.please_enter_your_email_address)));
        assertTrue(email().isFocused());
        // Dropping the focus makes the later isFocused check prove that the second failed check
        // focused the field again.
        email().clearFocus();
        // This text has no dot after the "@", so it must fail the address check rather than the
        // empty check.
        email().setText("user@example");
        screen.findViewById(R.id.btnContinue).performClick();
        assertTrue(driver.waitForText(screen, screen.getString(R.string.invalid_email)));
        assertTrue(email().isFocused());
    }

    @Test
    public void guestLoginKeepsTheGuestTokenAndOpensHome() {
        screen.findViewById(R.id.tvGuestLogin).performClick();
        Intent next = driver.nextStarted();
        assertEquals(CheckOutActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Dependencies.isGuestLogin(driver.app));
        assertTrue(Dependencies.getDemoAccessToken(driver.app).startsWith("guest-"));
        // For a guest, the demo token is also the one read as the access token.
        assertEquals(Dependencies.getDemoAccessToken(driver.app), Dependencies.getAccessToken(driver.app));
    }

    @Test
    public void guestSignUpStoresTheUserUnderTheNewUserId() throws Exception {
        // In this reply, newUserId (2002) differs from the userId in vendorDetails (1001), so the
        // stored value shows which of the two the app keeps.
        driver.server.handle("vendor_signup", request -> Reply.ok("Signed up as guest", JsonParser.parseString(
                "{\"appAccessToken\":\"guest-2002\",\"newUserId\":2002,\"vendorDetails\":{\"userId\":1001,\"vendorId\":5009}}")));
        screen.findViewById(R.id.tvGuestLogin).performClick();
        // The session is saved only when the network answer is handled on the main looper, so the
        // test waits for it.
        assertTrue(driver.waitFor(() -> Prefs.with(driver.app).getString("user_data", null) != null));
        JSONObject stored = new JSONObject(Prefs.with(driver.app).getString("user_data", null));
        assertEquals(2002, stored.getJSONObject("data").getJSONObject("vendorDetails").getInt("userId"));
    }

    @Test
    public void withoutAStoredConfigTheScreenOpensWithoutGuestLogin() {
        // Removing the stored config and opening a fresh screen checks that guest and Google login
        // are hidden without one.
        Prefs.with(driver.app).remove("app_config");
        Activity fresh = driver.start(CheckEmailActivity.class, new Intent(driver.app, CheckEmailActivity.class));
        assertEquals(View.GONE, fresh.findViewById(R.id.tvGuestLogin).getVisibility());
        assertEquals(View.GONE, fresh.findViewById(R.id.rlGoogle).getVisibility());
    }

    @Test
    public void googleAccountOfARegisteredEmailLogsInToHome() {
        screen.findViewById(R.id.rlGoogle).performClick();
        Intent signIn = driver.nextStarted();
        Intent result = new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.fromAccount(new Account("user@example.com", "com.google")));
        // Stands in for the sign-in screen: it hands back an account with a registered e-mail as
        // that screen's result.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, result);
        Intent next = driver.nextStarted();
        assertEquals(CheckOutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("token-user-5001", Dependencies.getAccessToken(driver.app));
    }

    @Test
    public void unknownFacebookAccountOpensSignUpWithItsData() {
        // A Facebook user that the server does not know must lead to sign-up, carrying that user's
        // e-mail and id.
        LoginManager.setSignedInUserForTest("fb-77", "kim@example.com", "Kim");
        screen.findViewById(R.id.rlFacebook).performClick();
        Intent next = driver.nextStarted();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("socialType", 0));
        FacebookLoginData data = (FacebookLoginData) next.getSerializableExtra("FACEBOOK_DETAILS");
        assertEquals("kim@example.com", data.getEmail());
        assertEquals("fb-77", data.getSocialUserID());
    }
}
