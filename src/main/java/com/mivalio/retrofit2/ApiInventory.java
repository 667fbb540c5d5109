/*
 * Holds the endpoint paths that ApiInterface places in its Retrofit method annotations. Interface
 * fields are implicitly public, static and final, and each one here is set from a string literal,
 * so each is a compile-time constant, which annotation values require.
 */
package com.mivalio.retrofit2;

/**
 * Retrofit resolves every path against the client's base URL. A path starting with "/" keeps only
 * the scheme and host and replaces the base path. A path without one is appended after the last
 * "/" of the base path. With a base path of /api/, "/vendor_login" resolves to /vendor_login, but
 * "get_super_categories" resolves to /api/get_super_categories.
 */
public interface ApiInventory {
    String FETCH_APP_CONFIGURATION = "/fetch_app_configuration";
    /**
     * Has no leading slash, so by the rule above it is resolved under the base URL's path.
     */
    String GET_PRODUCTS_FOR_CATEGORY = "get_products_for_category";
    String USER_EXIST = "/check_email_exists";
    String VENDOR_SIGNUP = "/vendor_signup";
    String VENDOR_LOGIN = "/vendor_login";
    String VENDOR_LOGIN_VIA_ACCESS_TOKEN = "/vendor_login_via_access_token";
    String VENDOR_LOGOUT = "/vendor_logout";
    String VENDOR_FORGOT_PASSWORD = "/vendor_forgot_password";
    String VENDOR_CHANGE_PASSWORD = "/change_vendor_password";
    String TRACK_AGENT = "/track_agent";
    /**
     * Used by both getJobDetails and getAllTasks, so changing it moves both calls.
     */
    String VENDOR_TASK_HISTORY = "/get_order_history";
    String VENDOR_UPDATE_PROFILE = "/edit_vendor_profile";
    String GET_SERVICE_PROVIDERS = "/get_service_providers";
    String CREATE_TASK_VIA_VENDOR = "/create_task_via_vendor";
    String EXPORT_TASK_PDF = "/customer/export_task_pdf";
    String CANCEL_BOOKING = "/cancel_booking";
    String GET_CUSTOMER_PROMOS = "/get_customer_promos";
    String ADD_CARDS_VIEW = "add_cards_view";
    String ADD_MONEY_TO_WALLET = "/addMoneyToWallet";
    String GET_COUNTRY_CODE = "/requestCountryCodeGeoIP2";
    String MAKE_PENDING_PAYMENT = "/make_pending_payment";
    String ACTIVATE_WALLET = "/activateWalletViaCustomer";
    String ADD_FAV_LOCATION = "/add_fav_location";
    String EDIT_FAV_LOCATION = "/edit_fav_location";
    String DELETE_FAV_LOCATIONS = "/delete_fav_location";
    String GET_FAV_LOCATIONS = "/get_fav_location";
    String GET_CUSTOMER_WALLET = "/getCustomerWallet";
    String FETCH_MERCHANT_CARDS = "/fetch_merchant_cards";
    String DELETE_MERCHANT_CARDS = "/delete_merchant_card";
    String REFERRAL = "/apply_referral";
    String GET_GOOGLE_API_DATA = "google_maps/get_data";
    /**
     * The lookup paths from here on are used by the GET methods that take query maps rather than
     * form fields.
     */
    String JUNGLE_PLACE_GEOCODE = "/geocode";
    String JUNGLE_PLACE_ADDRESS = "/search_reverse";
    String SAVE_VENDOR_TEMPLATE = "/GEH_save_vendor_template";
    String FETCH_VENDOR_TEMPLATE = "/GEH_fetch_vendor_template";
    String JUNGLE_MAPS_DISTANCEMATRIX_API = "/distancematrix";
    /**
     * Backs the call whose response is typed as DistanceMatrix, while the neighbouring
     * distancematrix path is decoded as BaseModel. Keep the two apart when editing.
     */
    String JUNGLE_MAPS_MATRIX_API = "/matrix";
    String JUNGLE_MAPS_DIRECTION_API = "/directions";
    String JUNGLE_MAPS_TEXT_SEARCH = "/search";
    String UPLOAD_REFERENCE_IMAGES = "/upload_reference_images";
    String UPLOAD_REFERENCE_DOCUMENTS = "/upload_docs";
    String UPDATE_TASK_DETAILS = "/update_task_details";
    String CHANGE_NUMBER = "/change_phone_number";
    String VERIFY_PHONE = "/verify_phone_number_via_otp";
    String RESEND_OTP = "/resend_otp";
    String VERIFY_OTP = "/verify_otp";
    String GET_SUPER_CATEGORIES = "get_super_categories";
    String GET_APP_CATALOGUE = "get_app_catalogue";
    String SOS_API_DETAILS = "/send_email_to_admin";
    String RATE_TASK = "/rate_task";
    String CUSTOMER_CALL_MASKING = "customer_call_masking";
    String CREATE_RECURRING_TASK_VIA_VENDOR = "create_vendor_recurring_task";
    String FETCH_TRANSACTION = "/fetchTransactions";
    String SEND_PAYMENT_FOR_TASK = "/send_payment_for_task";
    String APPLY_PROMO = "/assign_coupon";
    String FARE_ESTIMATE = "/fare_estimate";
    String BILL_BREAKDOWN = "/get_bill_breakdown";
    String TAXI_ETA = "/taxi_eta";
    String CREATE_BOOKING = "/create_booking";
    String ADD_VENDOR_RECURRING_EXCEPTIONS = "add_vendor_recurring_exceptions";
    String REMOVE_VENDOR_RECURRING_EXCEPTIONS = "remove_vendor_recurring_exceptions";
    String DELETE_VENDOR_RECURRING_RULE = "delete_vendor_recurring_rule";
    String VIEW_VENDOR_RECURRING_TASkS = "view_vendor_recurring_tasks";
    String SUBMIT_VENDER_SIGNUP_TEMPLATE = "/submit_vendor_signup_template";
    /**
     * Also lacks a leading slash, so it resolves relative to the base URL's path like the other
     * slash-less entries.
     */
    String GET_CUSTOM_FIELDS_FOR_TEMPLATE = "get_custom_fields_for_template";
    String FETCH_ACCOUNT_NAME = "/GEH_fetch_account_name";
    String FETCH_PRODUCT_NAME = "/GEH_fetch_product_name";
    String SOCIAL_LOGIN = "/social_login";
}
