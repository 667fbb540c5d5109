package com.mivalio.models.referralData;

/**
 * Referral result: the credits the code granted.
 */
public class Data {
    private Integer newCredits;

    public Integer getNewCredits() { return newCredits; }
}
