/*
 * Keeps the app's session and user state in one static holder. Small values and option objects go
 * through Prefs under fixed string keys. Larger models and the cart are written with Paper and
 * mirrored in static fields, which each getter fills lazily on first read. Setters write the
 * static field and the stored copy together, so later reads skip storage. The cart methods share
 * one product list from getSelectedProductsArrayList and store it again after each change, while
 * repeat-task helpers turn a mode string from the repeat_task_mode string-array into a cycle
 * number or an end date.
 */
package com.mivalio.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.models.AWS;
import com.mivalio.models.NLevelWorkFlowModel.NLevelWorkFlowData;
import com.mivalio.models.SuperCategories;
import com.mivalio.models.VendorTemplate.AccountName.Datum;
import com.mivalio.models.appConfiguration.AppConfigurationModel;
import com.mivalio.models.jungleworks.MapConfig;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.superCategories.SuperCategoriesData;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.models.userdata.UserOptions;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.Prefs;
import com.mivalio.utility.Utils;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Dependencies implements Keys.Prefs {
    private static final boolean isShowCaseApp = false;
    /**
     * These two are fallbacks returned by the version getters when the package manager can't find
     * this package.
     */
    private static final int STORE_VERSION = 218;
    private static final String STORE_VERSION_NAME = "2.1.8";
    private static String TAG = Dependencies.class.getName();
    /**
     * Day steps used by getEndDateForOccurance: 2 days per occurrence for the fifth mode entry and
     * 14 for the sixth.
     */
    private static final int OCCURANCE_TWO = 2;
    private static final int OCCURANCE_SEVEN = 7;
    private static final int OCCURANCE_FOURTEEN = 14;
    /**
     * This and the other Paper-backed fields below are memory caches where null means not loaded
     * yet, so the matching getter reads storage again.
     */
    private static AWS awsKeys;
    /**
     * Held only in memory and never persisted, so it is null in a fresh process until
     * setHippoBundle runs; accountName and productList work the same way.
     */
    private static Bundle hippoBundle;
    public static final boolean ORDER_NOW = false;
    private static NLevelWorkFlowData nLevelData;
    private static String nLevelDataHeader;
    private static AppConfigurationModel appConfigurationModel;
    public static boolean isAppFirstInstall = true;
    /**
     * The cart list, which should be reached through getSelectedProductsArrayList because that
     * getter loads it from Paper when the field is null.
     */
    private static ArrayList<com.mivalio.models.ProductCatalogueData.Datum> selectedProductsArrayList;
    private static Datum accountName;
    private static ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> productList;
    private static Item item;
    public static FirebaseAnalytics mFirebaseAnalytics;

    public Dependencies() {
    }

    public static int getDeviceType(Context context) {
        // Returns a fixed default type when none has been saved.
        return Prefs.with(context).getInt("app_device_type", 15834);
    }

    public static void setDeviceType(Context context, int deviceType) {
        Log.e(TAG, "Device TYPE :: " + deviceType);
        Prefs.with(context).save("app_device_type", deviceType);
    }

    public static String getAccessToken(Context context) {
        // The guest flag picks which stored token is returned; both default to an empty string.
        return isGuestLogin(context) ? Prefs.with(context).getString("demo_access_token", "") : Prefs.with(context).getString("access_token", "");
    }

    public static boolean isGuestLogin(Context context) {
        return Prefs.with(context).getBoolean("is_guest_login", false);
    }

    public static void setGuestLogin(Context context, boolean b) {
        Prefs.with(context).save("is_guest_login", b);
    }

    public static String getDemoAccessToken(Context context) {
        return Prefs.with(context).getString("demo_access_token", "");
    }

    public static String getReferralCode(Context context) {
        return Prefs.with(context).getString("referraL_code", "");
    }

    public static String getCredits(Context context) {
        return Prefs.with(context).getString("credits", "");
    }

    public static String getReferrerId(Context context) {
        return Prefs.with(context).getString("referrer_id", "");
    }

    public static UserOptions getUserOptions(Context context) {
        return Prefs.with(context).getObject("user_options", UserOptions.class);
    }

    public static UserOptions getDeliveryOptions(Context context) {
        return Prefs.with(context).getObject("delivery_options", UserOptions.class);
    }

    public static UserOptions getAdditionalOptions(Context context) {
        return Prefs.with(context).getObject("additional_options", UserOptions.class);
    }

    public static String getDeviceToken(Context context) {
        return Prefs.with(context).getString("device_token", "");
    }

    public static String getDeviceName() {
        // The manufacturer is capitalised and the model appended after one space.
        return Utils.capitaliseWords("" + Build.MANUFACTURER) + " " + Build.MODEL;
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * If the package lookup fails, this returns STORE_VERSION.
     */
    public static long getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return STORE_VERSION;
        }
    }

    /**
     * If the package lookup fails, this returns STORE_VERSION_NAME.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return STORE_VERSION_NAME;
        }
    }

    public static String getCountryCode(Context context) {
        // Returns the country's display name in the default locale, not a code; for example a
        // de_DE configuration under an English default gives "Germany".
        return context.getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry(Locale.getDefault());
    }

    public static long getTimeZoneInMinutes() {
        TimeZone tz = TimeZone.getDefault();
        Calendar c = GregorianCalendar.getInstance(tz);
        // The offset is taken at the current instant, so daylight saving is included; UTC+5:30
        // gives 19800000 ms / 60000 = 330.
        return tz.getOffset(c.getTimeInMillis()) / 60000L;
    }

    public static void saveAccessToken(Context context, String accessToken) {
        Prefs.with(context).save("access_token", accessToken);
    }

    public static void saveDemoAccessToken(Context context, String demoAccessToken) {
        Prefs.with(context).save("demo_access_token", demoAccessToken);
    }

    public static void saveUserOptions(Context context, UserOptions options) {
        Prefs.with(context).save("user_options", options);
    }

    public static void saveAWSKeys(Activity activity, AWS awsKeys) {
        // The cache is set before the write so the following getAWSKeys call needs no storage
        // read.
        Dependencies.awsKeys = awsKeys;
        Paper.book().write("aws_keys", awsKeys);
    }

    public static AWS getAWSKeys(Context context) {
        // If storage holds nothing the cache stays null, so the read repeats on every call; the
        // other lazy getters below behave the same.
        if (awsKeys == null) {
            awsKeys = Paper.book().read("aws_keys");
        }

        return awsKeys;
    }

    public static void saveDeliveryOptions(Context context, UserOptions options) {
        Prefs.with(context).save("delivery_options", options);
    }

    public static void saveAdditionalOptions(Context context, UserOptions options) {
        Prefs.with(context).save("additional_options", options);
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        Prefs.with(context).save("device_token", deviceToken);
    }

    public static void saveReferrerId(Context context, Integer referrerId) {
        Prefs.with(context).save("referrer_id", referrerId);
    }

    public static void saveReferralCode(Context context, String referralCode) {
        Prefs.with(context).save("referraL_code", referralCode);
    }

    public static void saveCredits(Context context, Integer credits) {
        Prefs.with(context).save("credits", credits);
    }

    public static NLevelWorkFlowData getNLevelData() {
        if (nLevelData == null) {
            nLevelData = Paper.book().read("n_level_data", null);
        }

        return nLevelData;
    }

    public static void setNLevelData(NLevelWorkFlowData nLevelData) {
        Dependencies.nLevelData = nLevelData;
        Paper.book().write("n_level_data", nLevelData);
    }

    public static String getNLevelHeader() {
        if (nLevelDataHeader == null) {
            nLevelDataHeader = Paper.book().read("n_level_header", null);
        }

        return nLevelDataHeader;
    }

    public static void setNLevelHeader(String nLevelHeader) {
        nLevelDataHeader = nLevelHeader;
        Paper.book().write("n_level_header", nLevelHeader);
    }

    public static AppConfigurationModel getAppConfigurationModel() {
        if (appConfigurationModel == null) {
            appConfigurationModel = Paper.book().read("app_configuration", null);
        }

        return appConfigurationModel;
    }

    public static void setAppConfigurationModel(AppConfigurationModel appConfigurationModel) {
        Dependencies.appConfigurationModel = appConfigurationModel;
        Paper.book().write("app_configuration", appConfigurationModel);
    }

    public static Boolean getIsEmergencySOS(Context context) {
        return Prefs.with(context).getBoolean("emergency_sos", false);
    }

    public static void setIsEmergencySOS(Context context, boolean sosFlag) {
        Prefs.with(context).save("emergency_sos", sosFlag);
    }

    public static ArrayList<com.mivalio.models.ProductCatalogueData.Datum> getSelectedProductsArrayList() {
        if (selectedProductsArrayList == null) {
            // A missing key yields a new empty list, so this getter hands back a list after the
            // key has been deleted.
            selectedProductsArrayList = Paper.book().read("selected_product_list_v2", new ArrayList<>());
        }

        return selectedProductsArrayList;
    }

    public static void setSelectedProductsArrayList(ArrayList<com.mivalio.models.ProductCatalogueData.Datum> selectedProductsArrayList) {
        Dependencies.selectedProductsArrayList = selectedProductsArrayList;
        // Null clears both the cache and the stored key, so the next get starts from a new empty
        // list.
        if (selectedProductsArrayList == null) {
            Paper.book().delete("selected_product_list_v2");
        } else {
            Paper.book().write("selected_product_list_v2", selectedProductsArrayList);
        }

    }

    public static void addCartItem(com.mivalio.models.ProductCatalogueData.Datum clickedDatum) {
        // Option values are blanked before the product goes into the cart.
        if (clickedDatum.getUserOptions() != null) {
            for (Item optionItem : clickedDatum.getUserOptions().getItems()) {
                optionItem.setData("");
            }
        }

        boolean itemExists = false;
        int index = 0;

        int i;
        // The loop condition calls the getter, which also fills the field used directly below; if
        // an id appears twice, the last match wins.
        for (i = 0; i < getSelectedProductsArrayList().size(); ++i) {
            if (getSelectedProductsArrayList().get(i).getProductId().equals(clickedDatum.getProductId())) {
                itemExists = true;
                index = i;
            }
        }

        // An existing entry is replaced in place or dropped when the new quantity is 0, while a
        // new product is appended only with a non-zero quantity; for example, setting an existing
        // product to quantity 0 removes it from the cart.
        if (itemExists) {
            selectedProductsArrayList.remove(index);
            if (clickedDatum.getSelectedQuantity().intValue() != 0) {
                selectedProductsArrayList.add(index, clickedDatum);
            }
        } else if (clickedDatum.getSelectedQuantity().intValue() != 0) {
            selectedProductsArrayList.add(clickedDatum);
        }

        // Writes the changed list back to Paper so the cart outlives the process.
        setSelectedProductsArrayList(selectedProductsArrayList);
    }

    /**
     * An empty parent list clears the whole cart and resets every quantity. Otherwise only the
     * first parent id is used. The cart that is left is stored again.
     */
    public static void removeSelectedProductListByParentId(ArrayList<Integer> parentProduct, ArrayList<com.mivalio.models.ProductCatalogueData.Datum> productArrayList) {
        int i;
        if (parentProduct.size() == 0) {
            // Walk backwards so removals don't shift unvisited entries
            for (int j = getSelectedProductsArrayList().size() - 1; j >= 0; --j) {
                getSelectedProductsArrayList().remove(j);
            }

            for (i = 0; i < productArrayList.size(); ++i) {
                productArrayList.get(i).setSelectedQuantity(0);
            }
        } else {
            // Products are matched by parent category id with equals, so the boxed id compares by
            // value.
            int parentId = parentProduct.get(0);

            for (i = getSelectedProductsArrayList().size() - 1; i >= 0; --i) {
                if (getSelectedProductsArrayList().get(i).getParentCategoryId().equals(parentId)) {
                    getSelectedProductsArrayList().remove(i);
                }
            }

            // Quantities in the caller's list are reset too, so that list agrees with the trimmed
            // cart.
            for (i = 0; i < productArrayList.size(); ++i) {
                if (productArrayList.get(i).getParentCategoryId().equals(parentId)) {
                    productArrayList.get(i).setSelectedQuantity(0);
                }
            }
        }
        setSelectedProductsArrayList(getSelectedProductsArrayList());
    }

    public static String getProductListDescription(boolean showProductId) {
        StringBuilder sb = new StringBuilder();

        // Each non-zero entry becomes "qtyX\tname\t\t" plus currency code and line amount; a
        // product with quantity 2 at price 4 yields "2X", its name, then the code and 8.
        for (int i = 0; i < getSelectedProductsArrayList().size(); ++i) {
            if (getSelectedProductsArrayList().get(i).getSelectedQuantity().intValue() != 0) {
                sb.append(getSelectedProductsArrayList().get(i).getSelectedQuantity());
                sb.append("X");
                sb.append("\t");
                sb.append(getSelectedProductsArrayList().get(i).getName());
                sb.append("\t\t");
                sb.append(Utils.getCurrencyCode());
                sb.append(getSelectedProductsArrayList().get(i).getSelectedQuantity() * getSelectedProductsArrayList().get(i).getPrice());
                if (showProductId) {
                    sb.append("\t");
                    sb.append("ProductID");
                    sb.append("-");
                    sb.append(getSelectedProductsArrayList().get(i).getProductId());
                }

                // The newline test uses the position in the whole list, so a zero-quantity last
                // entry leaves the preceding line ending in "\n".
                sb.append(i == getSelectedProductsArrayList().size() - 1 ? "" : "\n");
            }
        }

        return sb.toString();
    }

    public static double getProductListSubtotal() {
        double subTotal = 0.0D;

        for (int i = 0; i < getSelectedProductsArrayList().size(); ++i) {
            if (getSelectedProductsArrayList().get(i).getSelectedQuantity().intValue() != 0) {
                // Sums quantity times price per entry; 2 at 4 plus 1 at 1.5 gives 9.5.
                subTotal += getSelectedProductsArrayList().get(i).getSelectedQuantity() * getSelectedProductsArrayList().get(i).getPrice();
            }
        }

        return subTotal;
    }

    public static int getCartSize() {
        int qty = 0;

        for (int i = 0; i < getSelectedProductsArrayList().size(); ++i) {
            // Counts units rather than entries: two products with quantities 2 and 3 give 5.
            qty += getSelectedProductsArrayList().get(i).getSelectedQuantity();
        }

        return qty;
    }

    public static Bundle getHippoBundle() {
        return hippoBundle;
    }

    public static void setHippoBundle(Bundle hippoBundle) {
        Dependencies.hippoBundle = hippoBundle;
    }

    public static void saveSignupTemplates(ArrayList<Item> items, Context context) {
        // Stored as Gson JSON in the default SharedPreferences instead of through Prefs; apply
        // writes asynchronously.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String jsonData = new Gson().toJson(items);
        editor.putString("signup_template_data", jsonData);
        editor.apply();
    }

    public static ArrayList<Item> getSignupTemplate(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When nothing was saved the string is null and Gson returns null, so callers get null
        // instead of an empty list.
        String jsonData = mPrefs.getString("signup_template_data", null);
        return new Gson().fromJson(jsonData, new TypeToken<ArrayList<Item>>() {
        }.getType());
    }

    public static String getLastSelectedProductAddress() {
        ArrayList<com.mivalio.models.ProductCatalogueData.Datum> selectedProducts = getSelectedProductsArrayList();
        // The last entry is the most recently appended new product, because addCartItem puts
        // replaced items back at their old position.
        return selectedProducts != null && !selectedProducts.isEmpty() ? selectedProducts.get(selectedProducts.size() - 1).getGeofenceAddress() : "";
    }

    public static Location getLastSelectedProductLocation() {
        ArrayList<com.mivalio.models.ProductCatalogueData.Datum> selectedProducts = getSelectedProductsArrayList();
        return selectedProducts != null && !selectedProducts.isEmpty() ? selectedProducts.get(selectedProducts.size() - 1).getGeofenceLocation() : null;
    }

    private static String getUniqueDeviceId(Context context) {
        String uniqueDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (uniqueDeviceId != null && !uniqueDeviceId.isEmpty()) {
            // Ids longer than 10 characters are cut to their last 5; shorter ones are kept whole,
            // and a null or empty id becomes "".
            if (uniqueDeviceId.length() > 10) {
                uniqueDeviceId = uniqueDeviceId.substring(uniqueDeviceId.length() - 5, uniqueDeviceId.length());
            }
        } else {
            uniqueDeviceId = "";
        }

        return uniqueDeviceId;
    }

    public static String getRandomId(Context context) {
        // The current milliseconds are followed directly by up to five id characters, with no
        // separator.
        return System.currentTimeMillis() + getUniqueDeviceId(context);
    }

    public static Boolean isFirstTime(Context context) {
        return Prefs.with(context).getBoolean("is_first_time", true);
    }

    public static void setFirstTime(Context context, boolean isFirstTime) {
        Prefs.with(context).save("is_first_time", isFirstTime);
    }

    public static boolean isHippoInitialized(Context context) {
        // Uses a key of its own, separate from the is_first_time flag.
        return Prefs.with(context).getBoolean("is_first_time_after_killed", false);
    }

    public static void setHippoInitialize(Context context, boolean initFlag) {
        Prefs.with(context).save("is_first_time_after_killed", initFlag);
    }

    public static SuperCategories getSuperCategoryData(Context context) {
        return Prefs.with(context).getObject("super_category_data", SuperCategories.class);
    }

    public static void setVendorID(Context context, Integer vendorID) {
        Prefs.with(context).save("vendor_id", vendorID);
    }

    public static String getVendorID(Context context) {
        return Prefs.with(context).getString("vendor_id", null);
    }

    public static void saveMapConfig(Context context, MapConfig mapConfig) {
        Prefs.with(context).save("map_config", mapConfig);
    }

    public static MapConfig getMapConfig(Context context) {
        return Prefs.with(context).getObject("map_config", MapConfig.class);
    }

    public static void setSuperCategoryData(Context context, SuperCategoriesData superCategoryData) {
        // The list is wrapped in a SuperCategories object so getSuperCategoryData can read it back
        // as a single object.
        SuperCategories superCategories = new SuperCategories();
        superCategories.setSuperCategoryList(superCategoryData.getData());
        Prefs.with(context).save("super_category_data", superCategories);
    }

    public static boolean isShowCaseApp() {
        return isShowCaseApp;
    }

    public static int getCycleValue(Context context, String cycleMode) {
        // Entries 0 to 3 map to their own index, entry 4 to 7 and entry 5 to 4; a mode matching
        // none returns 0, the same as the first entry.
        String[] repeatTaskModeArray = context.getResources().getStringArray(R.array.repeat_task_mode);
        if (cycleMode.equals(repeatTaskModeArray[0])) {
            return 0;
        } else if (cycleMode.equals(repeatTaskModeArray[1])) {
            return 1;
        } else if (cycleMode.equals(repeatTaskModeArray[2])) {
            return 2;
        } else if (cycleMode.equals(repeatTaskModeArray[3])) {
            return 3;
        } else if (cycleMode.equals(repeatTaskModeArray[4])) {
            return 7;
        } else {
            return cycleMode.equals(repeatTaskModeArray[5]) ? 4 : 0;
        }
    }

    public static String getEndDateForOccurance(Context context, Date startDate, RepeatTaskModel repeatTaskModel) {
        String repeatTaskModeType = repeatTaskModel.getRepeatTaskMode();
        int occurances = repeatTaskModel.getEndsAfterOccurances();
        String[] repeatTaskModeArray = context.getResources().getStringArray(R.array.repeat_task_mode);
        // The end date is computed in the default calendar and time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        if (repeatTaskModeType.equals(repeatTaskModeArray[0])) {
            // For example, 3 occurrences end 2 days after the start.
            cal.add(Calendar.DAY_OF_MONTH, occurances - 1);
        } else if (repeatTaskModeType.equals(repeatTaskModeArray[1])) {
            ArrayList<Integer> weekDays = repeatTaskModel.getRepeatTaskWeekDays();

            // Step day by day from the start weekday, wrapping round the week, until all occurrences are counted
            for (int i = cal.get(Calendar.DAY_OF_WEEK) - 1; i < weekDays.size(); ++i) {
                if (weekDays.get(i) == 1) {
                    --occurances;
                }

                if (occurances <= 0) {
                    break;
                }

                // Setting i to -1 makes the loop's increment restart at Sunday, so the scan wraps
                // into the following week.
                if (i == weekDays.size() - 1) {
                    i = -1;
                }
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else if (repeatTaskModeType.equals(repeatTaskModeArray[2])) {
            // 3 occurrences end 2 months after the start.
            cal.add(Calendar.MONTH, occurances - 1);
        } else if (repeatTaskModeType.equals(repeatTaskModeArray[3])) {
            cal.add(Calendar.YEAR, occurances - 1);
        } else if (repeatTaskModeType.equals(repeatTaskModeArray[4])) {
            // 3 occurrences become 4 days added to the start.
            occurances = (occurances - 1) * OCCURANCE_TWO;
            cal.add(Calendar.DAY_OF_MONTH, occurances);
        } else if (repeatTaskModeType.equals(repeatTaskModeArray[5])) {
            cal.add(Calendar.DAY_OF_MONTH, (occurances - 1) * OCCURANCE_FOURTEEN);
        }

        // Moves the time to 23:59:59 so the whole last day counts, keeping the computed date.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        String endDate = DateUtils.getInstance().getFormattedDate(cal.getTime(), "yyyy-MM-dd HH:mm:ss");
        Log.e(TAG, "End Date For Occurances :: " + endDate);
        return endDate;
    }

    public static boolean isOrderNow(Context context) {
        return Prefs.with(context).getBoolean("order_now", false);
    }

    static void setOrderNow(Context context, boolean isOrderNow) {
        // Package-private, so only code in this package can change the flag.
        Prefs.with(context).save("order_now", isOrderNow);
    }

    public static void setJobDetails(Context mActivity, JobDetails jobDetails) {
        Prefs.with(mActivity).save("job_details", jobDetails);
    }

    public static JobDetails getJobDetails(Context mActivity) {
        return Prefs.with(mActivity).getObject("job_details", JobDetails.class);
    }

    public static void setCapacityLayout(Context context, int value) {
        Prefs.with(context).save("job_capacity", value);
    }

    public static int getCapacityLayout(Context context) {
        return Prefs.with(context).getInt("job_capacity", 0);
    }

    public static String getChannel(Context mActivity) {
        // Builds a JSON description of the app and, when a config exists, its user and form ids.
        JSONObject object = new JSONObject();

        try {
            object.put("app_name", mActivity.getString(R.string.app_name));
            object.put("app_type", "Android Customer App Tookan");
            object.put("package_name", "com.example.customer");
            // AppConfig is looked up again for each field instead of being held in a local.
            if (AppConfig.getConfig(mActivity) != null) {
                object.put("user_id", AppConfig.getConfig(mActivity).getUserId());
                object.put("form_id", AppConfig.getConfig(mActivity).getFormId());
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and whatever was put before it is still returned.
            e.printStackTrace();
        }

        return object.toString();
    }

    public static Datum getAccountName() {
        return accountName;
    }

    public static void setAccountName(Datum accountName) {
        Dependencies.accountName = accountName;
    }

    public static ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> getProductList() {
        return productList;
    }

    public static void setProductList(ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> productList) {
        Dependencies.productList = productList;
    }
}
