/*
 * Runs SignInActivity under Robolectric against the stub server, reaching it the way a user does:
 * an e-mail typed into CheckEmailActivity and Continue tapped. Each test gets a fresh AppDriver in
 * setUp, and tearDown stops it. The helpers fill the password, tap sign in, wait for the
 * waiting-for-locations text and then feed a GPS fix through the LocationManager shadow. The tests
 * then check what follows: the next started screen, the saved location and config, the request log
 * on the stub server, and the sign-in button's text.
 */
package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.mivalio.AppDriver;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.location.LocationUtils;
import com.mivalio.stubserver.Reply;
import com.mivalio.utility.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Sign in, from the SignInActivity that CheckEmailActivity opens for a registered e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private AppDriver driver;
    /**
     * The screen under test, set by openFor or directly from a controller. The tap and field
     * helpers read it, so a test must set it before calling them.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * The intent is the one CheckEmailActivity starts, not one built here. Whatever extras the
     * check e-mail screen adds for that address reach SignInActivity unchanged.
     */
    private Intent signInIntent(String email) throws Exception {
        Activity checkEmail = driver.openCheckEmail();
        ((EditText) checkEmail.findViewById(R.id.metEmail)).setText(email);
        checkEmail.findViewById(R.id.btnContinue).performClick();
        return driver.nextStarted();
    }

    private void openFor(String email) throws Exception {
        screen = driver.open(signInIntent(email));
    }

    private void tap(int id) throws ReflectiveOperationException {
        AppDriver.tap(screen.findViewById(id));
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    /**
     * Only latitude and longitude are set on the fix. The values 28.61 and 77.21 are checked back
     * at the save in the first test.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * The fix is simulated only after the screen shows the waiting-for-locations text, so each
     * sign-in in these tests goes through the path where a location arrives while the screen waits
     * for one.
     */
    private void signInWith(String password) throws ReflectiveOperationException {
        field(R.id.password).setText(password);
        tap(R.id.email_sign_in_button);
        assertTrue(driver.waitForText(screen, screen.getString(R.string.waiting_for_locations_text)));
        shadowOf((LocationManager) driver.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(28.61, 77.21));
    }

    @Test
    public void signInWaitsForALocationFixThenLogsInToHome() throws Exception {
        openFor("user@example.com");
        signInWith("secret12");
        // With the right password and a fix, the next screen is CheckOutActivity, the fix's
        // latitude is saved, and the product list is filled from the stub data.
        Intent next = driver.nextStarted();
        assertEquals(CheckOutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(28.61, LocationUtils.getLastLocation(driver.app).latitude, 0);
        assertEquals("Coffee beans 1 kg", Dependencies.getProductList().get(0).getProductName());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndRestoresTheButton() throws Exception {
        openFor("user@example.com");
        signInWith("secret99");
        // With the wrong password the stub's error text appears, and the button goes back from its
        // waiting text to the sign_in string.
        assertTrue(driver.waitForText(screen, "Wrong e-mail or password"));
        assertEquals(screen.getString(R.string.sign_in), ((Button) screen.findViewById(R.id.email_sign_in_button)).getText().toString());
    }

    @Test
    public void newDeviceTypeRefetchesTheConfigAndLogsInAgain() throws Exception {
        openFor("new.device@example.com");
        // Only the refetch after the device type change brings the config back.
        Prefs.with(driver.app).remove("app_config");
        signInWith("secret34");
        Intent next = driver.nextStarted();
        assertEquals(SignupCustomFieldsActivity.class.getName(), next.getComponent().getClassName());
        // The device type stored after the refetch is the value the stub returns for this address.
        assertEquals(15835, Dependencies.getDeviceType(driver.app));
        assertNotNull(AppConfig.getConfig(driver.app));
    }

    @Test
    public void aFailedConfigRefetchGivesTheScreenBack() throws Exception {
        openFor("new.device@example.com");
        // The config fetch now answers 500, so the refetch that follows the device type change
        // fails.
        driver.server.handle("fetch_app_configuration", request -> Reply.error(500, "Config service down"));
        signInWith("secret34");
        // Waits until vendor_login reached the stub, so the assertions below run after the login
        // answer rather than before it.
        assertTrue(driver.waitFor(() -> driver.server.lastRequest("vendor_login") != null));
        Button button = screen.findViewById(R.id.email_sign_in_button);
        assertTrue(driver.waitFor(() -> screen.getString(R.string.sign_in).equals(button.getText().toString())));
        tap(R.id.ibBack);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFixAfterTheScreenIsGoneStartsNoLogin() throws Exception {
        // Built through a controller instead of driver.open so the test can run the lifecycle down
        // to destroy while sign-in still waits for a fix.
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class, signInIntent("user@example.com")).setup();
        screen = controller.get();
        field(R.id.password).setText("secret12");
        tap(R.id.email_sign_in_button);
        // The screen is destroyed after sign in is tapped but before any fix exists.
        controller.pause().stop().destroy();
        shadowOf((LocationManager) driver.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(28.61, 77.21));
        // Idling the main looper runs any work the late fix posted. The short sleep gives work off
        // the main thread time to reach the stub before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        // No vendor_login request was logged, so a fix that arrives after destroy starts no login.
        assertNull(driver.server.lastRequest("vendor_login"));
    }

    @Test
    public void validationChecksEmailThenPasswordAndFocusesTheField() throws Exception {
        openFor("user@example.com");
        // A saved fix is on record before the validation cases run.
        LocationUtils.saveLocation(driver.app, at(28.61, 77.21));
        // Column i of these arrays is one case. Case 0 has an empty e-mail, case 1 an e-mail
        // without a domain, case 2 an empty password and case 3 a three-letter password, each
        // paired with the message it must show.
        String[] emails = {"", "user@", "user@example.com", "user@example.com"};
        String[] passwords = {"", "", "", "abc"};
        int[] messages = {R.string.please_enter_your_email_address, R.string.invalid_email,
                R.string.password_field_required, R.string.password_field_invalid};
        for (int i = 0; i < messages.length; i++) {
            field(R.id.email).setText(emails[i]);
            field(R.id.password).setText(passwords[i]);
            tap(R.id.email_sign_in_button);
            String message = screen.getString(messages[i]);
            assertTrue(message, driver.waitForText(screen, message));
            // Cases 0 and 1 must leave focus on the e-mail field, and cases 2 and 3 on the
            // password field.
            assertTrue(message, field(i < 2 ? R.id.email : R.id.password).isFocused());
        }
    }

    @Test
    public void passwordEyeForgotPasswordSignUpAndBack() throws Exception {
        openFor("user@example.com");
        tap(R.id.ibViewPassword);
        // A null transformation method means the password shows as plain text. The second tap puts
        // a transformation back.
        assertNull(field(R.id.password).getTransformationMethod());
        tap(R.id.ibViewPassword);
        assertNotNull(field(R.id.password).getTransformationMethod());
        tap(R.id.tvForgotPassword);
        Intent forgot = driver.nextStarted();
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        // The forgot-password screen receives the e-mail the sign-in screen was opened for.
        assertEquals("user@example.com", forgot.getStringExtra("email_or_phone"));
        assertTrue(AppDriver.visibleTexts(driver.open(forgot)).contains(screen.getString(R.string.title_forgot_password)));
        // The sign-in screen is still there after the forgot screen opened, and its sign-up link
        // marks the sign-up screen with from_screen 102.
        screen.findViewById(R.id.signUpTV).performClick();
        Intent signUp = driver.nextStarted();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(102, signUp.getIntExtra("from_screen", 0));
        tap(R.id.ibBack);
        assertTrue(screen.isFinishing());
    }
}
