/*
 * Replacement for com.mukesh.countrypicker.Country (the country picker library is not served),
 * built on libphonenumber's PhoneNumberUtil for the dial codes.
 */
package com.mukesh.countrypicker;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * A country: region code (e.g. "IN"), display name in the device language and dial code ("+91").
 */
public class Country {
    private final String code;
    private final String name;
    private final String dialCode;

    Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    /**
     * The country of the region code, or null when libphonenumber has no dial code for it.
     */
    static Country fromCode(String regionCode) {
        String code = regionCode.toUpperCase(Locale.ROOT);
        int callingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(code);
        if (callingCode == 0) {
            return null;
        }
        return new Country(code, new Locale("", code).getDisplayCountry(), "+" + callingCode);
    }

    /**
     * The country of the SIM card, or null when there is no SIM country (or no dial code for it).
     */
    public static Country getCountryFromSIM(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        String simCountry = telephonyManager.getSimCountryIso();
        if (simCountry == null || simCountry.isEmpty()) {
            return null;
        }
        return fromCode(simCountry);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }
}
