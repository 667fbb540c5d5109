package com.mivalio;

import android.app.Activity;
import android.content.Intent;

import com.mivalio.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (README: "Start the app"): the stubs/ server, then LauncherActivity under
 * Robolectric, printing each screen it reaches with its visible texts. Not a test: mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        System.out.println("stubs/ server at " + driver.server.getUrl());
        Activity screen = driver.start(LauncherActivity.class, new Intent(driver.app, LauncherActivity.class));
        while (screen != null) {
            Intent next = driver.nextStarted();
            System.out.println("== " + screen.getClass().getSimpleName() + " " + AppDriver.visibleTexts(screen));
            screen = next == null ? null : driver.open(next);
        }
        driver.stop();
    }
}
