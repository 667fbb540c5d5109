/*
 * Holds the customer's account data. credits is a boxed Double and may be null when absent, while
 * pendingAmount is a primitive and reads 0 instead. isPhoneVerified is an int, not a boolean.
 */
package com.mivalio.models.userdata;

import java.io.Serializable;

/**
 * The customer's account: ids, registration and phone state, credits and the amount still to pay.
 */
public class VendorDetails implements Serializable {
    /**
     * Boxed, so it is null until the server or setUserId fills it.
     */
    private Integer userId;
    private Integer vendorId;
    private String firstName;
    private int registrationStatus;
    private int isPhoneVerified;
    /**
     * May be null; check before doing arithmetic on it.
     */
    private Double credits;
    private double pendingAmount;

    public Integer getUserId() { return userId; }
    public void setUserId(Integer userId) { this.userId = userId; }
    public Integer getVendorId() { return vendorId; }
    public String getFirstName() { return firstName; }
    public int getRegistrationStatus() { return registrationStatus; }
    public int getIsPhoneVerified() { return isPhoneVerified; }
    public Double getCredits() { return credits; }
    public void setCredits(Double credits) { this.credits = credits; }
    public double getPendingAmount() { return pendingAmount; }
}
