/*
 * Wraps a login or sign-up payload. VendorDetails, Item, UserOptions and FormSettings are
 * Serializable too, so the whole payload can travel inside UserData; each Item's transient view is
 * dropped on the way.
 */
package com.mivalio.models.userdata;

import java.io.Serializable;
import java.util.List;

/**
 * Login and sign-up payload: vendor details, signup template answers, form settings and the
 * server's overrides (device type, new user id).
 */
public class Data implements Serializable {
    private VendorDetails vendorDetails;
    /**
     * Boxed, so it is null when the server sends no override; check before unboxing.
     */
    private Integer androidDeviceType;
    /**
     * Null unless the server assigned a new user id.
     */
    private Integer newUserId;
    private List<Item> signupTemplateData;
    private String welcomePopUp;
    private String appAccessToken;
    private UserOptions userOptions;
    private List<FormSettings> formSettings;
    /**
     * A primitive, so it reads false whenever the payload does not set it.
     */
    private boolean isCapacityManagementEnabled;

    public VendorDetails getVendorDetails() { return vendorDetails; }
    public Integer getAndroidDeviceType() { return androidDeviceType; }
    public Integer getNewUserId() { return newUserId; }
    public List<Item> getSignupTemplateData() { return signupTemplateData; }
    public String getWelcomePopUp() { return welcomePopUp; }
    public String getAppAccessToken() { return appAccessToken; }
    public UserOptions getUserOptions() { return userOptions; }
    public void setUserOptions(UserOptions userOptions) { this.userOptions = userOptions; }
    public List<FormSettings> getFormSettings() { return formSettings; }
    public boolean isCapacityManagementEnabled() { return isCapacityManagementEnabled; }
    public void setCapacityManagementEnabled(boolean capacityManagementEnabled) { isCapacityManagementEnabled = capacityManagementEnabled; }
}
