package com.mivalio.models.appConfiguration;

/**
 * Wrapper of the app configuration response.
 */
public class AppConfigurationModel {
    private Datum data;

    public Datum getData() { return data; }
    public void setData(Datum data) { this.data = data; }
}
