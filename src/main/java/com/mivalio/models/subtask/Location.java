package com.mivalio.models.subtask;

/**
 * A location cell's value, stored as JSON: latitude, longitude and address text.
 */
public class Location {
    private final String lat;
    private final String lng;
    private final String add;

    public Location(String lat, String lng, String add) {
        this.lat = lat;
        this.lng = lng;
        this.add = add;
    }
}
