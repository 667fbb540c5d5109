package com.mivalio.models.referralData;

/**
 * Wrapper of the referral response.
 */
public class ReferralModel {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }
}
