package com.mivalio.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Location updates from the GPS and network providers, every interval milliseconds, delivered to
 * the context, which must implement OnLocationChangedListener, together with the fetcher type it
 * was made with. Updates start on construction; the caller must hold a location permission.
 */
public class LocationFetcher {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final long interval;
    private final int locationFetcherType;
    private final LocationManager locationManager;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            ((OnLocationChangedListener) context).onLocationChanged(location, locationFetcherType);
        }
    };

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location, int locationFetcherType);
    }

    public LocationFetcher(Context context, long interval, int locationFetcherType) {
        this.context = context;
        this.interval = interval;
        this.locationFetcherType = locationFetcherType;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        connect();
    }

    /**
     * Starts, or restarts, the updates from every provider the device has.
     */
    @SuppressLint("MissingPermission")
    public void connect() {
        locationManager.removeUpdates(locationListener);
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, interval, 0, locationListener, Looper.getMainLooper());
            }
        }
    }

    public void destroy() {
        locationManager.removeUpdates(locationListener);
    }
}
