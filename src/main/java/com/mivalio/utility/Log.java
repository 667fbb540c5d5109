package com.mivalio.utility;

/**
 * Static wrappers of android.util.Log that accept a null tag or message, which android.util.Log
 * rejects; a null is logged as "null".
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(String.valueOf(tag), String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(String.valueOf(tag), String.valueOf(message));
    }

    public static void v(String tag, String message) {
        android.util.Log.v(String.valueOf(tag), String.valueOf(message));
    }
}
