/*
 * Reads and writes location values as strings in Prefs. saveLocation stores latitude and longitude
 * through String.valueOf, getLastLocation parses them back, and the filter address is saved or
 * removed under its own key.
 */
package com.mivalio.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.mivalio.utility.Prefs;

/**
 * The last known location and the filter location with its address, kept in Prefs. A location
 * that was never saved reads as 0,0.
 */
public class LocationUtils {
    private static final String LAST_LATITUDE = "last_latitude";
    private static final String LAST_LONGITUDE = "last_longitude";
    private static final String FILTER_ADDRESS = "filter_address";

    public static LatLng getLastLocation(Context context) {
        Prefs prefs = Prefs.with(context);
        return new LatLng(toDouble(prefs.getString(LAST_LATITUDE, "")),
                toDouble(prefs.getString(LAST_LONGITUDE, "")));
    }

    public static void saveLocation(Context context, Location location) {
        Prefs prefs = Prefs.with(context);
        prefs.save(LAST_LATITUDE, String.valueOf(location.getLatitude()));
        prefs.save(LAST_LONGITUDE, String.valueOf(location.getLongitude()));
    }

    public static void clearFilterLocation(Context context) {
        // Only the address key is removed; the last latitude and longitude stay stored.
        Prefs.with(context).remove(FILTER_ADDRESS);
    }

    public static void setFilterAddress(Context context, String address) {
        Prefs.with(context).save(FILTER_ADDRESS, address);
    }

    private static double toDouble(String value) {
        // Only the empty default is caught; any other stored text that is not a number makes
        // parseDouble throw NumberFormatException.
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }
}
