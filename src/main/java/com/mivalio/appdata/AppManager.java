package com.mivalio.appdata;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivalio.R;
import com.mivalio.activity.CheckEmailActivity;
import com.mivalio.adapters.DialogListAdapter;
import com.mivalio.models.BaseModel;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.MyApplication;
import com.mivalio.utility.Log;
import com.mivalio.utility.Prefs;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * App-wide actions: permission requests, the debug switches (server, device type, app flavour),
 * the store page for an update, and logout.
 */
public class AppManager {
    private static final String TAG = AppManager.class.getSimpleName();
    private static final int STORE_UPDATE_REQUEST = 549;
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * True when every permission is granted. Otherwise shows the message when the user refused
     * before, requests the permissions with the request code and returns false.
     */
    public boolean askUserToGrantPermission(Activity activity, String[] permissions, String message, int requestCode) {
        boolean granted = true;
        boolean explain = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (granted) {
            return true;
        }
        if (explain) {
            Utils.snackBar(activity, message);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    /**
     * The chosen flavour from the string-array app_flavors; its first entry until one is chosen.
     */
    public String getAppFlavor() {
        String defaultFlavor = MyApplication.getAppContext().getResources().getStringArray(R.array.app_flavors)[0];
        return Prefs.with(MyApplication.getAppContext()).getString(Keys.Prefs.APP_FLAVOR, defaultFlavor);
    }

    /**
     * Lists server_names; a choice becomes the server of all three API clients (it clears the
     * base URL override) and is shown in the label.
     */
    public void openChangeServerDialog(final Activity activity, final TextView label) {
        showChoices(activity, R.string.server, activity.getResources().getStringArray(R.array.server_names), position -> {
            Prefs.with(activity).save(Keys.Prefs.SERVER_INDEX, position);
            Prefs.with(activity).remove(Keys.Prefs.BASE_URL);
            label.setText(Config.getCurrentAppModeName(activity));
        });
    }

    /**
     * Lists device_types; a choice stores the matching device_type_values entry as the device
     * type and shows it in the screen's tvDeviceType label.
     */
    public void openChangeDeviceTypeDialog(final Activity activity) {
        final int[] values = activity.getResources().getIntArray(R.array.device_type_values);
        showChoices(activity, R.string.device_type, activity.getResources().getStringArray(R.array.device_types), position -> {
            Dependencies.setDeviceType(activity, values[position]);
            TextView label = activity.findViewById(R.id.tvDeviceType);
            label.setText(String.format(Locale.ENGLISH, "%s%d", activity.getString(R.string.device_type) + "\n", Dependencies.getDeviceType(activity)));
        });
    }

    /**
     * Lists app_flavors; a choice is stored and shown in the screen's tvAppFlavor label.
     */
    public void openChangeAppFlavorDialog(final Activity activity) {
        final String[] flavors = activity.getResources().getStringArray(R.array.app_flavors);
        showChoices(activity, R.string.app_flavor, flavors, position -> {
            Prefs.with(activity).save(Keys.Prefs.APP_FLAVOR, flavors[position]);
            TextView label = activity.findViewById(R.id.tvAppFlavor);
            label.setText(String.format(Locale.ENGLISH, "%s%s", activity.getString(R.string.app_flavor) + "\n", getAppFlavor()));
        });
    }

    /**
     * Opens the app's store page with request code 549, through the store app when there is one,
     * else the web page. What a cancelled forced update means is the caller's to decide, from
     * that request code.
     */
    public void inStoreAppUpdate(Boolean isForce, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, STORE_UPDATE_REQUEST);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
            activity.startActivityForResult(intent, STORE_UPDATE_REQUEST);
        }
    }

    /**
     * Tells the server (vendor_logout), then, whatever it answers, ends the session on the device
     * (both tokens, the guest flag, the saved user) and opens the e-mail check as the only screen.
     */
    public void logoutCallback(final Activity activity) {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("device_token", Dependencies.getDeviceToken(activity))
                .add("app_version", Dependencies.getAppVersionCode(activity))
                .add("app_device_type", Dependencies.getDeviceType(activity))
                .build();
        RestClient.getApiInterface(activity).logout(params.getMap()).enqueue(new ResponseResolver<BaseModel>(activity, true, false) {
            @Override
            protected void success(BaseModel baseModel) {
                endSession(activity);
            }

            @Override
            protected void failure(APIError error) {
                Log.e(TAG, "vendor_logout failed: " + error.getMessage());
                endSession(activity);
            }
        });
    }

    private void endSession(Activity activity) {
        Dependencies.saveAccessToken(activity, "");
        Dependencies.saveDemoAccessToken(activity, "");
        Dependencies.setGuestLogin(activity, false);
        Dependencies.setProductList(null);
        Dependencies.setAccountName(null);
        Prefs.with(activity).remove("user_data");
        Prefs.with(activity).remove("vendor_id");
        Intent intent = new Intent(activity, CheckEmailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A list dialog of the choices, rows from DialogListAdapter; a tap closes it and hands over
     * the position.
     */
    private void showChoices(Activity activity, int title, String[] choices, final OnChoice onChoice) {
        DialogListAdapter adapter = new DialogListAdapter(activity);
        adapter.setData(new ArrayList<>(Arrays.asList(choices)));
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setAdapter(adapter, (dialog, position) -> onChoice.chosen(position))
                .show();
    }

    private interface OnChoice {
        void chosen(int position);
    }
}
