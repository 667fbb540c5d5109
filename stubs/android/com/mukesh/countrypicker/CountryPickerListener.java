/*
 * Replacement for com.mukesh.countrypicker.CountryPickerListener (the country picker library is not
 * served).
 */
package com.mukesh.countrypicker;

/**
 * Told which country was tapped in a {@link CountryPicker}.
 */
public interface CountryPickerListener {

    /**
     * The picker shows no flags, so flagDrawableResID is always 0.
     */
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
