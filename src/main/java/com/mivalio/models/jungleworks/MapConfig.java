package com.mivalio.models.jungleworks;

/**
 * Map settings from the app configuration; holds the Google Maps key.
 */
public class MapConfig {
    private GoogleMap googleMap;

    public GoogleMap getGoogleMap() { return googleMap; }
    public void setGoogleMap(GoogleMap googleMap) { this.googleMap = googleMap; }

    /**
     * Google Maps settings.
     */
    public static class GoogleMap {
        private String apiKey;

        public String getApiKey() { return apiKey; }
        public void setApiKey(String apiKey) { this.apiKey = apiKey; }
    }
}
