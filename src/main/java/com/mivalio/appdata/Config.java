package com.mivalio.appdata;

import android.content.Context;
import android.text.TextUtils;

import com.mivalio.R;
import com.mivalio.structure.MyApplication;
import com.mivalio.utility.Prefs;

/**
 * Build and server settings. Whether this is a release build comes from the bool resource
 * is_release; the server is the one chosen in the server dialog.
 */
public class Config {

    public static boolean isRelease() {
        return MyApplication.getAppContext().getResources().getBoolean(R.bool.is_release);
    }

    /**
     * The chosen server's name from the string-array server_names, or the base URL override when one
     * is set.
     */
    public static String getCurrentAppModeName(Context context) {
        String override = Prefs.with(context).getString(Keys.Prefs.BASE_URL, "");
        if (!TextUtils.isEmpty(override)) {
            return override;
        }
        return context.getResources().getStringArray(R.array.server_names)[getServerIndex(context)];
    }

    /**
     * Index of the chosen server in the server string-arrays; 0 until one is chosen.
     */
    public static int getServerIndex(Context context) {
        return Prefs.with(context).getInt(Keys.Prefs.SERVER_INDEX, 0);
    }
}
