/*
 * Holds the app configuration as plain fields with getters, and setters for some of them. It
 * covers login options, feature toggles such as scheduling, tips, cancellation and the wallet, and
 * the payment step. It also holds the default tip values, delivery templates, version data with a
 * force flag, ids and map settings.
 */
package com.mivalio.models.appConfiguration;

import com.mivalio.models.jungleworks.MapConfig;
import com.mivalio.models.userdata.UserOptions;

import java.util.List;

/**
 * The app configuration the server sends and AppConfig saves. Integer flags may be absent (null);
 * only 1 counts as on where the callers check them.
 */
public class Datum {
    /**
     * Primitive booleans and ints read as false or 0 when absent, while the Integer fields read as
     * null, so only the boxed fields can tell an absent value apart from 0.
     */
    private boolean isGuestLogin;
    private boolean isFacebookRequired;
    private boolean is_google_required;
    private boolean isOtpRequired;
    private boolean isCustomerSignupTemplate;
    private boolean showPaymentScreen;
    private boolean isNLevel;
    private int vertical;
    /**
     * Unboxing a null flag, for example by comparing it with the int 1, throws
     * NullPointerException, whereas Integer.valueOf(1).equals(value) returns false instead.
     */
    private Integer isSchedulingEnabled;
    private Integer cancelConfig;
    private Integer tipEnabled;
    /**
     * tip_type is a primitive int, so an absent value reads as 0, unlike tipEnabled and
     * paymentStep, which read as null.
     */
    private int tip_type;
    private Integer paymentStep;
    /**
     * Default tip amounts; the list is null when absent, so callers must check it before
     * iterating.
     */
    private List<Double> tipDefaultVlues;
    private int showPrefillData;
    private Integer showServiceProvider;
    private boolean multipleAgents;
    private boolean isRecurring;
    private boolean isMultipleTaskAllowed;
    private UserOptions deliveryTypeTemplates;
    private String referralImage;
    private boolean isCustomer_wallet;
    private String appVersion;
    private Integer isForce;
    private Integer userId;
    private Integer formId;
    /**
     * Both mapConfig and its googleMap may be null, so a chain such as
     * getMapConfig().getGoogleMap().getApiKey() needs a check at each step.
     */
    private MapConfig mapConfig;

    public boolean getIsGuestLogin() { return isGuestLogin; }
    public boolean getIsFacebookRequired() { return isFacebookRequired; }
    public boolean getIs_google_required() { return is_google_required; }
    public boolean getIsOtpRequired() { return isOtpRequired; }
    public void setIsOtpRequired(boolean isOtpRequired) { this.isOtpRequired = isOtpRequired; }
    public boolean getIsCustomerSignupTemplate() { return isCustomerSignupTemplate; }
    public void setIsCustomerSignupTemplate(boolean isCustomerSignupTemplate) { this.isCustomerSignupTemplate = isCustomerSignupTemplate; }
    public boolean getShowPaymentScreen() { return showPaymentScreen; }
    public void setShowPaymentScreen(boolean showPaymentScreen) { this.showPaymentScreen = showPaymentScreen; }
    public boolean getIsNLevel() { return isNLevel; }
    public int getVertical() { return vertical; }
    public void setVertical(int vertical) { this.vertical = vertical; }
    public Integer getIsSchedulingEnabled() { return isSchedulingEnabled; }
    public Integer getCancelConfig() { return cancelConfig; }
    public void setCancelConfig(Integer cancelConfig) { this.cancelConfig = cancelConfig; }
    public Integer getTipEnabled() { return tipEnabled; }
    public int getTip_type() { return tip_type; }
    public void setTip_type(int tip_type) { this.tip_type = tip_type; }
    public Integer getPaymentStep() { return paymentStep; }
    public void setPaymentStep(Integer paymentStep) { this.paymentStep = paymentStep; }
    /**
     * Returns the list itself, not a copy, so any change a caller makes shows up in this object.
     */
    public List<Double> getTipDefaultVlues() { return tipDefaultVlues; }
    public void setTipDefaultVlues(List<Double> tipDefaultVlues) { this.tipDefaultVlues = tipDefaultVlues; }
    public int getShowPrefillData() { return showPrefillData; }
    public Integer getShowServiceProvider() { return showServiceProvider; }
    public boolean getMultipleAgents() { return multipleAgents; }
    public boolean getIsRecurring() { return isRecurring; }
    public boolean getIsMultipleTaskAllowed() { return isMultipleTaskAllowed; }
    public UserOptions getDeliveryTypeTemplates() { return deliveryTypeTemplates; }
    public void setDeliveryTypeTemplates(UserOptions deliveryTypeTemplates) { this.deliveryTypeTemplates = deliveryTypeTemplates; }
    public String getReferralImage() { return referralImage; }
    public boolean getIsCustomer_wallet() { return isCustomer_wallet; }
    public String getAppVersion() { return appVersion; }
    public Integer getIsForce() { return isForce; }
    public Integer getUserId() { return userId; }
    public void setUserId(Integer userId) { this.userId = userId; }
    public Integer getFormId() { return formId; }
    public void setFormId(Integer formId) { this.formId = formId; }
    public MapConfig getMapConfig() { return mapConfig; }
}
