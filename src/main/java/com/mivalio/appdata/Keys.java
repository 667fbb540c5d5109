package com.mivalio.appdata;

/**
 * Key groups. Prefs holds the preference keys of the server settings; Extras and Item are the
 * marker types the screens use.
 */
public interface Keys {

    /**
     * Preference keys, shared by RestClient, Config and AppManager.
     */
    interface Prefs {
        /**
         * Index of the chosen server in the server string-arrays (int, default 0).
         */
        String SERVER_INDEX = "server_index";
        /**
         * A base URL that, when not empty, all three API clients use instead of the chosen
         * server's URLs (String). Choosing a server in the server dialog clears it.
         */
        String BASE_URL = "base_url";
        /**
         * The chosen app flavour name (String).
         */
        String APP_FLAVOR = "app_flavor";
    }

    /**
     * Marker for screens that read or write intent extras.
     */
    interface Extras {
    }

    /**
     * Element type named when a list of custom fields is serialised; Gson writes each element by
     * its runtime type.
     */
    class Item {
    }
}
