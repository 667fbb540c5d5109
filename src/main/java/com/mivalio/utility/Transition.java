package com.mivalio.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;

/**
 * Screen changes with the app's animations: forward moves slide in from the right, leaving a
 * screen fades.
 */
public final class Transition {

    private Transition() {
    }

    /**
     * Starts the screen with the extras; the current screen stays below it.
     */
    public static void transit(Activity activity, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtras(extras);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Finishes the screen.
     */
    public static void exit(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.animate_fade_in, R.anim.animate_fade_out);
    }

    /**
     * Starts the screen with the extras in place of the current one, which finishes.
     */
    public static void exit(Activity activity, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtras(extras);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * The home screen: the task form.
     */
    public static Class<?> launchHomeActivity() {
        return CheckOutActivity.class;
    }
}
