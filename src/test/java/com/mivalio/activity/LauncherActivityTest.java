/*
 * Runs LauncherActivity in three start-up cases. With no stored token, it opens
 * CheckEmailActivity, passing the country and continent it looked up, and it stores a device token
 * and the map config. With a stored token and a saved location, the address fetch service fills
 * filter_address and the launcher opens CheckOutActivity with the account and product extras. When
 * the configuration fetch fails, a snackbar appears and no other activity starts.
 */
package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.mivalio.AppDriver;
import com.mivalio.appdata.Dependencies;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.VendorTemplate.AccountName.Datum;
import com.mivalio.service.AddressFetchService;
import com.mivalio.utility.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Start-up: LauncherActivity as the app starts it, against the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private Activity launch() {
        return driver.start(LauncherActivity.class, new Intent(driver.app, LauncherActivity.class));
    }

    @Test
    public void freshInstallOpensCheckEmailWithTheLookedUpCountry() {
        launch();
        Intent next = driver.nextStarted();
        assertEquals(CheckEmailActivity.class.getName(), next.getComponent().getClassName());
        // The country and continent codes come from the stub server's lookup.
        assertEquals("IN", next.getStringExtra("country_code"));
        assertEquals("AS", next.getStringExtra("continent_code"));
        // A non-empty device token is generated and stored during start-up.
        assertTrue(Dependencies.getDeviceToken(driver.app).length() > 0);
        assertEquals("stub-google-maps-key", Dependencies.getMapConfig(driver.app).getGoogleMap().getApiKey());
    }

    @Test
    public void storedTokenLogsInAndOpensHomeWithTheTemplate() throws Exception {
        Dependencies.saveAccessToken(driver.app, "token-user-5001");
        Location location = new Location("gps");
        location.setLatitude(9.98);
        location.setLongitude(76.29);
        // The saved location gives the launcher coordinates to turn into an address.
        LocationUtils.saveLocation(driver.app, location);
        launch();
        // Robolectric does not run started services by itself. The test builds the service from
        // the intent the launcher started and runs a single start command.
        Robolectric.buildService(AddressFetchService.class, shadowOf(driver.app).getNextStartedService()).create().startCommand(0, 1);
        // The address from the service is stored in the filter_address preference, so the test
        // waits until it appears there.
        assertTrue(driver.waitFor(() -> "4 Market Road, Kochi".equals(Prefs.with(driver.app).getString("filter_address", ""))));
        Intent next = driver.nextStarted();
        assertEquals(CheckOutActivity.class.getName(), next.getComponent().getClassName());
        Datum account = next.getParcelableExtra(Datum.class.getName());
        // The account extra carries the stub's account id 7001 and its name.
        assertEquals(7001, account.getAccountId());
        assertEquals("Harbour Street Store", account.getAccountName());
        ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> products =
                next.getParcelableArrayListExtra(com.mivalio.models.VendorTemplate.ProductName.Datum.class.getName());
        assertEquals("Coffee beans 1 kg", products.get(0).getProductName());
        // Opening the home screen with these extras must produce an activity.
        assertNotNull(driver.open(next));
    }

    @Test
    public void configFetchFailureShowsTheSnackbarAndStays() {
        // The base URL points at port 1 on the loopback address, where the configuration fetch is
        // expected to fail.
        Prefs.with(driver.app).save("base_url", "http://127.0.0.1:1/");
        Activity launcher = launch();
        assertTrue(driver.waitFor(() -> launcher.findViewById(com.google.android.material.R.id.snackbar_text) != null));
        // While the snackbar is shown, no next activity is started.
        assertNull(driver.nextStarted());
    }
}
