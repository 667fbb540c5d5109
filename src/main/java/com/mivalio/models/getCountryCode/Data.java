package com.mivalio.models.getCountryCode;

/**
 * Country and continent codes from the geo-IP lookup; a missing code reads as "".
 */
public class Data {
    private String countryCode;
    private String continentCode;

    public String getCountryCode() { return countryCode == null ? "" : countryCode; }
    public String getContinentCode() { return continentCode == null ? "" : continentCode; }
}
