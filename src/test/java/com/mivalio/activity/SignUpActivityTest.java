/*
 * Runs SignUpActivity under Robolectric against the stub server, seeded in setUp with the app
 * configuration read from stubs/data/app_config.json. Tests change flags on that config object and
 * save it again to steer which screen follows a sign-up. The helpers open the screen with fixed
 * country and source extras, fill the form, tap sign up, and press OK on open AppCompat dialogs.
 * The tests check the next started screen, the stored token and credits, the error texts, and that
 * the button returns to Sign up with no sign-up left in progress.
 */
package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mivalio.AppDriver;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.socialLogin.facebook.FacebookLoginData;
import com.mivalio.stubserver.Reply;
import com.mivalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * Sign-up: SignUpActivity as the check e-mail screen opens it, against the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    private AppDriver driver;
    /**
     * The configuration kept as an object so tests can flip its flags and save it again through
     * AppConfig.saveConfig.
     */
    private Datum config;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // The relative path resolves against the test process's working directory.
        config = new Gson().fromJson(Files.readString(Paths.get("stubs/data/app_config.json")), Datum.class);
        AppConfig.saveConfig(driver.app, config);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Changes the intent it is given: it sets the class and writes over any country_code or
     * from_screen extra, with from_screen fixed at 101.
     */
    private SignUpActivity open(Intent intent) {
        intent.setClass(driver.app, SignUpActivity.class).putExtra("country_code", "IN").putExtra("from_screen", 101);
        return driver.start(SignUpActivity.class, intent);
    }

    /**
     * Opens the screen for the e-mail, fills the form and taps sign up.
     */
    private SignUpActivity signUp(String email, String password, String name, String referral) throws Exception {
        // Each call opens a new screen, so a second sign-up in the same test starts from an empty
        // form.
        SignUpActivity screen = open(new Intent().putExtra("email_or_phone", email));
        fill(screen, password, name);
        // An empty referral string stands for signing up without a code.
        screen.mReferralView.setText(referral);
        AppDriver.tap(screen.mEmailSignUPButton);
        return screen;
    }

    private static void fill(SignUpActivity screen, String password, String name) {
        ((EditText) screen.findViewById(R.id.etSignUpPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.etSignUpName)).setText(name);
    }

    private String nextScreen() {
        return driver.nextStarted().getComponent().getClassName();
    }

    /**
     * Polls through driver.waitFor until the text is among the screen's visible texts. It returns
     * false if the text never appears, so callers wrap it in assertTrue.
     */
    private boolean shows(SignUpActivity screen, String text) {
        return driver.waitFor(() -> AppDriver.visibleTexts(screen).contains(text));
    }

    /**
     * Goes through every dialog shown so far and clicks the positive button only on AppCompat
     * alert dialogs that are still showing. When none is showing, nothing happens.
     */
    private static void pressOk() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof androidx.appcompat.app.AlertDialog) {
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
    }

    @Test
    public void signUpRegistersTheEmailAndOpensCustomFieldsAndTheSameEmailFails() throws Exception {
        signUp("new@example.com", "secret12", "Sam", "");
        Intent next = driver.nextStarted();
        assertEquals(SignupCustomFieldsActivity.class.getName(), next.getComponent().getClassName());
        UserData user = (UserData) next.getSerializableExtra(UserData.class.getName());
        assertEquals("Sam", user.getData().getVendorDetails().getFirstName());
        // The access token returned in the sign-up answer is the one stored for later calls.
        assertEquals(user.getData().getAppAccessToken(), Dependencies.getAccessToken(driver.app));

        // The same address a second time gets the stub's already-registered error. The button
        // returns to enabled Sign up, and no screen starts.
        SignUpActivity again = signUp("new@example.com", "secret12", "Sam", "");
        assertTrue(shows(again, "This e-mail address is already registered"));
        assertEquals("Sign up", again.mEmailSignUPButton.getText().toString());
        assertTrue(again.mEmailSignUPButton.isEnabled());
        assertFalse(again.getSignupInProgress());
        assertNull(shadowOf(driver.app).getNextStartedActivity());
    }

    @Test
    public void otpConfigOpensOtpAndWithoutTemplateFieldsTheVendorTemplateDecides() throws Exception {
        // With OTP required in the config, sign-up leads to the OTP screen.
        config.setIsOtpRequired(true);
        AppConfig.saveConfig(driver.app, config);
        signUp("otp@example.com", "secret12", "Ola", "");
        assertEquals(OTPActivity.class.getName(), nextScreen());

        // With OTP off and the customer signup template off, the vendor template screen follows
        // instead.
        config.setIsOtpRequired(false);
        config.setIsCustomerSignupTemplate(false);
        AppConfig.saveConfig(driver.app, config);
        signUp("plain@example.com", "secret12", "Pat", "");
        assertEquals(SignupTemplateCustom.class.getName(), nextScreen());
    }

    @Test
    public void invalidReferralShowsItsErrorThenRoutesAndAValidOneStoresCredits() throws Exception {
        // An unknown code shows its error, and routing waits until the dialog's OK is pressed. No
        // credits are stored.
        SignUpActivity screen = signUp("bad@example.com", "secret12", "Bo", "NOPE");
        assertTrue(shows(screen, "Invalid referral code"));
        assertNull(shadowOf(driver.app).getNextStartedActivity());
        pressOk();
        assertEquals(SignupCustomFieldsActivity.class.getName(), nextScreen());
        assertEquals("", Dependencies.getCredits(driver.app));

        // A valid code stores the credit amount the stub returns, 10 here.
        signUp("ref@example.com", "secret12", "Ria", "FRIEND10");
        assertEquals(SignupCustomFieldsActivity.class.getName(), nextScreen());
        assertEquals("10", Dependencies.getCredits(driver.app));
    }

    @Test
    public void unreadableAnswersLeaveTheCreditsOrShowTheSignUpAsFailed() throws Exception {
        // apply_referral succeeds but returns a bare string where data is expected. Routing still
        // goes on, and the credits stay empty.
        driver.server.handle("apply_referral", request -> Reply.ok("Referral applied", new JsonPrimitive("unreadable")));
        signUp("ref@example.com", "secret12", "Ria", "FRIEND10");
        assertEquals(SignupCustomFieldsActivity.class.getName(), nextScreen());
        assertEquals("", Dependencies.getCredits(driver.app));

        // The same shape of answer from vendor_signup itself counts as a failed sign-up. It shows
        // please_try_again and resets the button.
        driver.server.handle("vendor_signup", request -> Reply.ok("Signed up", new JsonPrimitive("unreadable")));
        SignUpActivity screen = signUp("odd@example.com", "secret12", "Sam", "");
        assertTrue(shows(screen, screen.getString(R.string.please_try_again)));
        assertEquals("Sign up", screen.mEmailSignUPButton.getText().toString());
        assertFalse(screen.getSignupInProgress());
        assertNull(shadowOf(driver.app).getNextStartedActivity());
    }

    @Test
    public void welcomePopUpGreetsThenRoutesWhenClosed() throws Exception {
        // This test needs a driver whose stub server reads changed data, so the one from setUp is
        // stopped and replaced.
        driver.stop();
        // The stub data is copied to a temporary directory so the change to signup.json leaves
        // stubs/data untouched.
        Path data = Files.createTempDirectory("data");
        try (var files = Files.list(Paths.get("stubs/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        JsonObject signup = JsonParser.parseString(Files.readString(data.resolve("signup.json"))).getAsJsonObject();
        signup.addProperty("welcomePopUp", "Your first delivery is free.");
        Files.writeString(data.resolve("signup.json"), signup.toString());
        // The property is read when the new driver is built. It is cleared in finally so later
        // tests use the default data even if the constructor throws.
        System.setProperty(StubServer.DATA_DIR_PROPERTY, data.toString());
        try {
            driver = new AppDriver();
        } finally {
            System.clearProperty(StubServer.DATA_DIR_PROPERTY);
        }

        SignUpActivity screen = signUp("hi@example.com", "secret12", "Sam", "");
        // The popup greets the user by the first name sent, shows the added text, and holds the
        // routing until OK.
        assertTrue(shows(screen, "Hi Sam!"));
        assertTrue(AppDriver.visibleTexts(screen).contains("Your first delivery is free."));
        assertNull(shadowOf(driver.app).getNextStartedActivity());
        pressOk();
        assertEquals(SignupCustomFieldsActivity.class.getName(), nextScreen());
    }

    @Test
    public void eachEmptyOrInvalidFieldShowsItsMessageAndSendsNothing() throws Exception {
        // One screen serves every case, and the form is refilled before each tap. Each row gives
        // the e-mail, password and name, then the message expected.
        SignUpActivity screen = open(new Intent().putExtra("email_or_phone", ""));
        String[][] cases = {
                {"", "secret12", "Sam", "Please enter your e-mail address"},
                {"sam@", "secret12", "Sam", "Please enter a valid e-mail address"},
                {"sam@example.com", "", "Sam", "Please enter your password"},
                {"sam@example.com", "abc", "Sam", "Please enter a valid password"},
                {"sam@example.com", "secret12", "", "Please enter your name"},
        };
        for (String[] c : cases) {
            ((EditText) screen.findViewById(R.id.etSignUpEmail)).setText(c[0]);
            fill(screen, c[1], c[2]);
            AppDriver.tap(screen.mEmailSignUPButton);
            assertTrue(c[3], shows(screen, c[3]));
            // Advancing the main looper five seconds lets delayed work run before the button text
            // is checked.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals("Sign up", screen.mEmailSignUPButton.getText().toString());
        }
    }

    @Test
    public void facebookDataFillsTheFormWithoutPasswordAndSignInLinkCarries103() throws Exception {
        // socialType 1 with Facebook data fills the form from the id, e-mail and name given, and
        // hides the password field.
        SignUpActivity screen = open(new Intent().putExtra("email_or_phone", "").putExtra("socialType", 1)
                .putExtra("FACEBOOK_DETAILS", new FacebookLoginData("fb-77", "kim@example.com", "Kim")));
        assertEquals(View.GONE, screen.findViewById(R.id.etSignUpPassword).getVisibility());
        AppDriver.tap(screen.findViewById(R.id.tvSignInLink));
        Intent signIn = driver.nextStarted();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in link marks the sign-in screen with from_screen 103 and passes the Facebook
        // e-mail.
        assertEquals(103, signIn.getIntExtra("from_screen", 0));
        assertEquals("kim@example.com", signIn.getStringExtra("email_or_phone"));

        // Sign up goes through without any password typed, and the new user carries the Facebook
        // name.
        AppDriver.tap(screen.mEmailSignUPButton);
        Intent next = driver.nextStarted();
        UserData user = (UserData) next.getSerializableExtra(UserData.class.getName());
        assertEquals("Kim", user.getData().getVendorDetails().getFirstName());
    }
}
