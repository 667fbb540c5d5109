/*
 * Tests LauncherActivity's login with a stored token along three paths. Deep link extras for a
 * started task send the user to TaskDetailsActivity in tracking-only mode. A template lookup that
 * returns an error, or returns data the app cannot use, still ends on CheckOutActivity. A guest
 * whose stored token fails gets signed up again as a guest and receives a different token.
 */
package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonParser;
import com.mivalio.AppDriver;
import com.mivalio.appdata.Dependencies;
import com.mivalio.stubserver.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start's token login: a deep link's extras, and the guest sign-up again when a guest token
 * fails.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherLoginTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void deepLinkToAStartedTaskOpensItsDetails() {
        Dependencies.saveAccessToken(driver.app, "token-user-5001");
        Intent intent = new Intent(driver.app, LauncherActivity.class)
                .putExtra("job_id", "42").putExtra("flag", 6).putExtra("jobStatus", 2);
        driver.start(LauncherActivity.class, intent);
        Intent next = driver.nextStarted();
        assertEquals(TaskDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(42, next.getIntExtra("job_id", 0));
        assertTrue(next.getBooleanExtra("is_only_tracking", false));
    }

    @Test
    public void aTemplateLookupThatFailsOrCantBeReadStillGoesHome() {
        Dependencies.saveAccessToken(driver.app, "token-user-5001");
        // The first reply is a server error. The second is a success whose data has only
        // isTemplate and nothing else.
        Reply[] replies = {Reply.error(500, "Template service down"),
                Reply.ok("Template found", JsonParser.parseString("{\"isTemplate\":true}"))};
        for (Reply reply : replies) {
            // The handler is replaced on each pass, and the launcher is started again with it.
            driver.server.handle("GEH_fetch_vendor_template", request -> reply);
            driver.start(LauncherActivity.class, new Intent(driver.app, LauncherActivity.class));
            Intent next = driver.nextStarted();
            assertEquals(CheckOutActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void guestWhoseTokenFailsSignsUpAgainAsGuest() {
        Dependencies.setGuestLogin(driver.app, true);
        // The test expects this stored guest token to fail at login.
        Dependencies.saveDemoAccessToken(driver.app, "guest-expired");
        driver.start(LauncherActivity.class, new Intent(driver.app, LauncherActivity.class));
        Intent next = driver.nextStarted();
        assertEquals(CheckOutActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Dependencies.getAccessToken(driver.app).startsWith("guest-"));
        // The token stored afterwards has the guest- prefix but is a new one.
        assertNotEquals("guest-expired", Dependencies.getAccessToken(driver.app));
    }
}
