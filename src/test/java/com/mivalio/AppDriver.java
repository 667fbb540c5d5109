package com.mivalio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivalio.activity.LauncherActivity;
import com.mivalio.stubserver.StubServer;
import com.mivalio.utility.Prefs;
import com.mivalio.utility.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric against the stubs/ server: points the app at the server through
 * the server setting, starts screens as the app starts them and reads what they show.
 */
public class AppDriver {
    public final StubServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    public AppDriver() throws Exception {
        server = StubServer.start(0);
        Prefs.with(app).save("base_url", server.getUrl());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Material's snackbar queue outlives a test and would wait for an earlier test's snackbar.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs the main looper, where the network answers arrive, until the condition holds (10 s at most).
     */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /**
     * The next screen the app starts, or null when it starts none within the wait.
     */
    public Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Starts the screen the intent names, as the system would.
     */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws ClassNotFoundException {
        return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * The texts a person sees: the screen's shown text views, then the shown dialogs'.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public void stop() {
        server.stop();
    }

    /**
     * Taps the view as a person would, well apart from any earlier tap, so
     * Utils.preventMultipleClicks lets it through (its last-tap time outlives a test).
     */
    public static void tap(View view) {
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", -1L);
        view.performClick();
    }

    /**
     * Starts the app with no session and opens the CheckEmailActivity it goes to.
     */
    public Activity openCheckEmail() throws ClassNotFoundException {
        start(LauncherActivity.class, new Intent(app, LauncherActivity.class));
        return open(nextStarted());
    }

    /**
     * Lets time pass, 100 ms a step so that messages and their animations run, until the screen
     * shows the text (10 s at most).
     */
    public boolean waitForText(Activity activity, String text) {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return visibleTexts(activity).contains(text);
        });
    }
}
