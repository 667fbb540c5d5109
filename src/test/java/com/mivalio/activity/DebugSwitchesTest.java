/*
 * Tests the debug labels on LauncherActivity. tvServerName first shows the current server URL and
 * tvDeviceType shows the device type. Tapping either label opens a list dialog. Choosing an entry
 * updates the label, and the next launch sends its configuration request to the chosen server with
 * the chosen device type. choose() finds a row by building each row's view from the adapter and
 * reading its tvName.
 */
package com.mivalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mivalio.AppDriver;
import com.mivalio.R;
import com.mivalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Debug switches: the server and device type labels of LauncherActivity, against the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugSwitchesTest {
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

    /**
     * Taps the row showing the choice in the open list dialog.
     */
    private static void choose(String choice) {
        // Each row is read by asking the adapter for a new view (no recycled view), so this works
        // even for rows that are not laid out.
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.tvName);
            if (row.getText().toString().equals(choice)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Fails the test when no row has the given text.
        fail(choice + " is not listed");
    }

    @Test
    public void pickedServerAndDeviceTypeShowAndGoWithTheNextRequest() throws Exception {
        // server_urls' "Local" entry is this port on localhost
        StubServer local = StubServer.start(8080);
        // The local server is stopped in finally so port 8080 is freed even when an assertion
        // fails.
        try {
            Activity launcher = launch();
            TextView server = launcher.findViewById(R.id.tvServerName);
            TextView deviceType = launcher.findViewById(R.id.tvDeviceType);
            // Before any choice, the label shows the URL of the driver's own stub server.
            assertEquals(driver.server.getUrl(), server.getText().toString());
            server.performClick();
            choose("Local");
            deviceType.performClick();
            choose("Alternative (15835)");
            assertEquals("Local", server.getText().toString());
            // The device type label has two lines: the caption, then the chosen number.
            assertEquals("Device type\n15835", deviceType.getText().toString());

            // A second launch uses the stored choices, so its configuration request goes to the
            // local server.
            launch();
            assertTrue(driver.waitFor(() -> local.lastRequest("fetch_app_configuration") != null));
            // The chosen device type goes out as the app_device_type field of that request.
            assertEquals("15835", local.lastRequest("fetch_app_configuration").field("app_device_type"));
        } finally {
            local.stop();
        }
    }
}
