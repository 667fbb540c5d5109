/*
 * Stores the app configuration and the settings taken from it, each value under its own fixed
 * Prefs key, with no copy kept in memory. Every method goes through Prefs.with(context). Getters
 * return a default when nothing is saved: 0, false or null. saveConfig also passes the
 * configuration's map settings to Dependencies. Tip values are saved as one bracketed text, and
 * credits as text.
 */
package com.mivalio.appdata;

import android.content.Context;
import android.text.TextUtils;

import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.userdata.UserOptions;
import com.mivalio.utility.Prefs;

import java.util.List;

/**
 * The saved app configuration and the settings taken from it, kept in Prefs.
 */
public class AppConfig {
    /**
     * Saved values are found only by these keys, so renaming one leaves what was saved under the
     * old name unread.
     */
    private static final String CONFIG = "app_config";
    private static final String IS_N_LEVEL_APP = "is_n_level_app";
    private static final String VERTICAL = "vertical";
    private static final String CANCEL_CONFIG = "cancel_config";
    private static final String SHOW_PREFILLED_DATA = "show_prefilled_data";
    private static final String IS_MULTIPLE_AGENTS = "is_multiple_agents";
    private static final String RECURRING_TASK = "recurring_task";
    private static final String MULTIPLE_TASK_ALLOWED = "multiple_task_allowed";
    private static final String DELIVERY_TYPE_TEMPLATES = "delivery_type_templates";
    private static final String REFERRAL_IMAGE = "referral_image";
    private static final String CUSTOMER_WALLET = "customer_wallet";
    private static final String IS_BOOK_SCHEDULE_AVAILABLE = "is_book_schedule_available";
    private static final String IS_TIP_REQUIRED = "is_tip_required";
    private static final String TIP_LOCATION = "tip_location";
    private static final String SHOW_SERVICE_PROVIDERS = "show_service_providers";
    private static final String TIP_TYPE = "tip_type";
    private static final String TIP_VALUES = "tip_values";
    /**
     * The same key Dependencies.getCredits reads.
     */
    private static final String CREDITS = "credits";

    /**
     * Null when no configuration has been saved.
     */
    public static Datum getConfig(Context context) {
        // The stored object is read back as a Datum.
        return Prefs.with(context).getObject(CONFIG, Datum.class);
    }

    /**
     * Saves the configuration and, for the product search, its map configuration.
     */
    public static void saveConfig(Context context, Datum config) {
        // The whole configuration is saved first. config must not be null, because getMapConfig is
        // called on it next.
        Prefs.with(context).save(CONFIG, config);
        Dependencies.saveMapConfig(context, config.getMapConfig());
    }

    public static void setIsNLevelApp(Context context, boolean isNLevel) {
        Prefs.with(context).save(IS_N_LEVEL_APP, isNLevel);
    }

    public static void setVertical(Context context, int vertical) {
        // The int is stored as given; nothing here checks its range.
        Prefs.with(context).save(VERTICAL, vertical);
    }

    public static void setCancelConfig(Context context, int cancelConfig) {
        Prefs.with(context).save(CANCEL_CONFIG, cancelConfig);
    }

    /**
     * 0 leaves the task form empty, 1 fills it from the user, 2 fills it and hides the fields.
     */
    public static void setShowPreFilledData(Context context, int showPrefillData) {
        // Stored as given, so a value outside 0 to 2 is saved too.
        Prefs.with(context).save(SHOW_PREFILLED_DATA, showPrefillData);
    }

    public static int getShowPreFilledData(Context context) {
        // When nothing is saved the result is 0, which leaves the task form empty.
        return Prefs.with(context).getInt(SHOW_PREFILLED_DATA, 0);
    }

    public static void setIsMultipleAgents(Context context, boolean multipleAgents) {
        Prefs.with(context).save(IS_MULTIPLE_AGENTS, multipleAgents);
    }

    public static void setRecurringTask(Context context, boolean isRecurring) {
        Prefs.with(context).save(RECURRING_TASK, isRecurring);
    }

    public static void setMultipleTaskAllowed(Context context, boolean isMultipleTaskAllowed) {
        Prefs.with(context).save(MULTIPLE_TASK_ALLOWED, isMultipleTaskAllowed);
    }

    public static void setDeliveryTypeTemplates(Context context, UserOptions deliveryTypeTemplates) {
        // Saved as an object and read back by getDeliveryTypeTemplates under the same key.
        Prefs.with(context).save(DELIVERY_TYPE_TEMPLATES, deliveryTypeTemplates);
    }

    /**
     * The custom fields of the task form; null when the config has none. A new copy each call.
     */
    public static UserOptions getDeliveryTypeTemplates(Context context) {
        return Prefs.with(context).getObject(DELIVERY_TYPE_TEMPLATES, UserOptions.class);
    }

    public static void saveReferralImage(Context context, String referralImage) {
        Prefs.with(context).save(REFERRAL_IMAGE, referralImage);
    }

    public static void saveCustomerWallet(Context context, boolean isCustomerWallet) {
        Prefs.with(context).save(CUSTOMER_WALLET, isCustomerWallet);
    }

    public static void setIsBookScheduleAvailable(Context context, boolean isAvailable) {
        Prefs.with(context).save(IS_BOOK_SCHEDULE_AVAILABLE, isAvailable);
    }

    public static void setIsTipRequired(Context context, boolean isTipRequired) {
        Prefs.with(context).save(IS_TIP_REQUIRED, isTipRequired);
    }

    public static boolean isTipRequired(Context context) {
        // When nothing is saved the result is false.
        return Prefs.with(context).getBoolean(IS_TIP_REQUIRED, false);
    }

    /**
     * True when the tip is asked at the payment step rather than on the rating screen.
     */
    public static void setTipLocation(Context context, boolean isAtPaymentStep) {
        // false asks for the tip on the rating screen.
        Prefs.with(context).save(TIP_LOCATION, isAtPaymentStep);
    }

    public static boolean isTipLocation(Context context) {
        // Defaults to false, which means the rating screen.
        return Prefs.with(context).getBoolean(TIP_LOCATION, false);
    }

    public static void setShowServiceProviders(Context context, boolean showServiceProviders) {
        Prefs.with(context).save(SHOW_SERVICE_PROVIDERS, showServiceProviders);
    }

    /**
     * 0 means the tip values are amounts, 1 percentages.
     */
    public static void setTipType(Context context, int tipType) {
        Prefs.with(context).save(TIP_TYPE, tipType);
    }

    public static int getTipType(Context context) {
        // With nothing saved the result is 0, so tip values count as amounts.
        return Prefs.with(context).getInt(TIP_TYPE, 0);
    }

    /**
     * Keeps the values as "[a,b,c,d]"; null removes them.
     */
    public static void setTipValues(Context context, List<? extends Number> tipValues) {
        // Removing the key makes getTipValues return its null default.
        if (tipValues == null) {
            Prefs.with(context).remove(TIP_VALUES);
        } else {
            // TextUtils.join calls toString on each number, so [10, 15, 20, 25] becomes
            // "[10,15,20,25]" and a Double 2.5 becomes "2.5". An empty list saves "[]", not null.
            Prefs.with(context).save(TIP_VALUES, "[" + TextUtils.join(",", tipValues) + "]");
        }
    }

    /**
     * "[a,b,c,d]", or null when none are saved.
     */
    public static String getTipValues(Context context) {
        // Callers receive the raw text and must parse it themselves.
        return Prefs.with(context).getString(TIP_VALUES, null);
    }

    public static void setCredits(Context context, Number credits) {
        // String.valueOf turns 12.5 into "12.5", and a null Number into the text "null".
        Prefs.with(context).save(CREDITS, String.valueOf(credits));
    }
}
