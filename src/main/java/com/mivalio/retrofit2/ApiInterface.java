/*
 * Declares the app's HTTP calls as a Retrofit service interface. Retrofit builds the
 * implementation at runtime, and each method returns a Call that sends nothing until it is
 * executed or enqueued. Request paths come from the constants in ApiInventory. Most calls are
 * form-encoded POSTs whose map entries become form fields, the profile and reference uploads are
 * multipart POSTs, and the map and location lookups are GETs whose map entries become query
 * parameters. Every response is decoded into BaseModel except the matrix lookup, which is decoded
 * into DistanceMatrix.
 */
package com.mivalio.retrofit2;

import com.mivalio.models.BaseModel;
import com.mivalio.models.jungleworks.DistanceMatrix;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

public interface ApiInterface {


    /*
     * This method is used to fetch the app configurations
     */
    @FormUrlEncoded
    @POST(ApiInventory.FETCH_APP_CONFIGURATION)
    Call<BaseModel> fetchAppConfig(@FieldMap Map<String, String> params);

    /*
     * This method is to check if the user exist or not
     */
    @FormUrlEncoded
    @POST(ApiInventory.USER_EXIST)
    Call<BaseModel> userExist(@FieldMap Map<String, String> params);

    /*
     * to sign up as an user on server
     */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_SIGNUP)
    Call<BaseModel> signup(@FieldMap Map<String, String> params);

    /**
     * The caller builds the field map, so the form field names and credential values are decided
     * where this is called, not here. Retrofit rejects a null map or a null value inside it when
     * it builds the request.
     */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_LOGIN)
    Call<BaseModel> login(@FieldMap Map<String, String> params);

    /*
     * to log in through the login service using an access token
     */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_LOGIN_VIA_ACCESS_TOKEN)
    Call<BaseModel> loginViaAccessToken(@FieldMap Map<String, String> params);

    /*
     * to logout as an user on server
     */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_LOGOUT)
    Call<BaseModel> logout(@FieldMap Map<String, String> params);

    /*
     * forgotpassword api call
     */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_FORGOT_PASSWORD)
    Call<BaseModel> forgotPassword(@FieldMap Map<String, String> params);

    /*
     * changepassword api call
     */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_CHANGE_PASSWORD)
    Call<BaseModel> changePassword(@FieldMap Map<String, String> params);

    /*
     * get tracking id
     */
    @FormUrlEncoded
    @POST(ApiInventory.TRACK_AGENT)
    Call<BaseModel> getTrackingId(@FieldMap Map<String, String> params);


    /*
     * get order history
     */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_TASK_HISTORY)
    Call<BaseModel> getJobDetails(@FieldMap Map<String, String> params);

    /*
     * update profile
     */
    @Multipart
    @POST(ApiInventory.VENDOR_UPDATE_PROFILE)
    Call<BaseModel> updateProfile(@PartMap HashMap<String, RequestBody> partMap);

    @FormUrlEncoded
    @POST(ApiInventory.GET_SERVICE_PROVIDERS)
    Call<BaseModel> getServiceProviders(@FieldMap Map<String, String> params);


    /**
     * Creates a single task. Recurring tasks go through createRecurringTaskViaVendor, which posts
     * to its own path.
     */
    @FormUrlEncoded
    @POST(ApiInventory.CREATE_TASK_VIA_VENDOR)
    Call<BaseModel> createTaskViaVendor(@FieldMap Map<String, String> params);

    /**
     * The body is still decoded as BaseModel, so the server's reply must be something the
     * configured converter can parse into that model, not raw file bytes.
     */
    @FormUrlEncoded
    @POST(ApiInventory.EXPORT_TASK_PDF)
    Call<BaseModel> exportTaskPdf(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST(ApiInventory.CANCEL_BOOKING)
    Call<BaseModel> cancelBooking(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.GET_CUSTOMER_PROMOS)
    Call<BaseModel> getPromo(@FieldMap Map<String, String> params);

    /**
     * This is the only method without parameters, so it builds the same GET request on every call.
     */
    @GET(ApiInventory.GET_COUNTRY_CODE)
    Call<BaseModel> getCountryCode();

    @FormUrlEncoded
    @POST(ApiInventory.ADD_MONEY_TO_WALLET)
    Call<BaseModel> addMoneyToWallet(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.MAKE_PENDING_PAYMENT)
    Call<BaseModel> makePendingPayment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.ACTIVATE_WALLET)
    Call<BaseModel> activateWallet(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.FETCH_TRANSACTION)
    Call<BaseModel> getWalletTransactions(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.ADD_FAV_LOCATION)
    Call<BaseModel> addFavLocation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.EDIT_FAV_LOCATION)
    Call<BaseModel> editFavLocation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.DELETE_FAV_LOCATIONS)
    Call<BaseModel> deleteFavLocation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.GET_FAV_LOCATIONS)
    Call<BaseModel> getFavLocations(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.GET_CUSTOMER_WALLET)
    Call<BaseModel> getCustomerWallet(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.FETCH_MERCHANT_CARDS)
    Call<BaseModel> fetchMerchantCards(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.DELETE_MERCHANT_CARDS)
    Call<BaseModel> deleteMerchantCards(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.REFERRAL)
    Call<BaseModel> refferal(@FieldMap Map<String, String> params);

    /**
     * Each map key becomes the name of one part, and each RequestBody supplies that part's content
     * and media type. The caller has to wrap images or other payloads as RequestBody before
     * calling.
     */
    @Multipart
    @POST(ApiInventory.UPLOAD_REFERENCE_IMAGES)
    Call<BaseModel> getImageUrl(@PartMap HashMap<String, RequestBody> partMap);

    /**
     * Has the same multipart shape as getImageUrl and differs only in the path it posts to.
     */
    @Multipart
    @POST(ApiInventory.UPLOAD_REFERENCE_DOCUMENTS)
    Call<BaseModel> getDocumentUrl(@PartMap HashMap<String, RequestBody> partMap);

    @FormUrlEncoded
    @POST(ApiInventory.UPDATE_TASK_DETAILS)
    Call<BaseModel> updateTaskDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.CHANGE_NUMBER)
    Call<BaseModel> changePhoneNumber(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.VERIFY_PHONE)
    Call<BaseModel> verifyPhoneNumberViaOTP(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.RESEND_OTP)
    Call<BaseModel> resendOTP(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.VERIFY_OTP)
    Call<BaseModel> verifyOTP(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.GET_SUPER_CATEGORIES)
    Call<BaseModel> getSuperCategories(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.GET_PRODUCTS_FOR_CATEGORY)
    Call<BaseModel> getProductCatalogue(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.GET_APP_CATALOGUE)
    Call<BaseModel> getAppCatalogue(@FieldMap Map<String, String> params);

    /**
     * The GET lookups take Map<String, Object> rather than Map<String, String>. Retrofit turns
     * each value into a string when it builds the query, so numeric values such as coordinates can
     * go into the map directly.
     */
    @GET(ApiInventory.JUNGLE_PLACE_GEOCODE)
    Call<BaseModel> getAddressFromPlaceID(@QueryMap Map<String, Object> queryMap);

    @GET(ApiInventory.JUNGLE_PLACE_ADDRESS)
    Call<BaseModel> getAddressFromLatLng(@QueryMap Map<String, Object> queryMap);

    @GET(ApiInventory.JUNGLE_MAPS_DISTANCEMATRIX_API)
    Call<BaseModel> getJungleMapsDistanceMatrixApi(@QueryMap Map<String, Object> queryMap);

    /**
     * Unlike the other lookups, this call is typed to DistanceMatrix, so the converter decodes the
     * body straight into that model. The distance-matrix call above uses a different path and
     * keeps the generic BaseModel.
     */
    @GET(ApiInventory.JUNGLE_MAPS_MATRIX_API)
    Call<DistanceMatrix> getJungleMapsMatrixApi(@QueryMap Map<String, Object> queryMap);

    @GET(ApiInventory.JUNGLE_MAPS_TEXT_SEARCH)
    Call<BaseModel> getAddressFromTextSearch(@QueryMap Map<String, Object> queryMap);

    @GET(ApiInventory.JUNGLE_MAPS_DIRECTION_API)
    Call<BaseModel> getJungleMapsDirectionApi(@QueryMap Map<String, Object> queryMap);

    @FormUrlEncoded
    @POST(ApiInventory.CREATE_BOOKING)
    Call<BaseModel> createBookingTaxi(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.FARE_ESTIMATE)
    Call<BaseModel> fareEstimate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.BILL_BREAKDOWN)
    Call<BaseModel> getBillBreakDown(@FieldMap Map<String, String> params);

    /**
     * The method name and the constant differ: this posts to the taxi ETA path.
     */
    @FormUrlEncoded
    @POST(ApiInventory.TAXI_ETA)
    Call<BaseModel> getTaxiCategories(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.APPLY_PROMO)
    Call<BaseModel> applyPromo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.ADD_VENDOR_RECURRING_EXCEPTIONS)
    Call<BaseModel> addVendorRecurringExceptions(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.REMOVE_VENDOR_RECURRING_EXCEPTIONS)
    Call<BaseModel> removeVendorRecurringExceptions(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.DELETE_VENDOR_RECURRING_RULE)
    Call<BaseModel> deleteVendorRecurringTask(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.VIEW_VENDOR_RECURRING_TASkS)
    Call<BaseModel> viewVendorRecurringTask(@FieldMap Map<String, String> params);

    /**
     * Posts to the same path as getJobDetails with the same signature, so the two send different
     * requests only through the fields the caller puts in the map.
     */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_TASK_HISTORY)
    Call<BaseModel> getAllTasks(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.SUBMIT_VENDER_SIGNUP_TEMPLATE)
    Call<BaseModel> submitVenderSignupTemplate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.SAVE_VENDOR_TEMPLATE)
    Call<BaseModel> saveVendorTemplate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.FETCH_VENDOR_TEMPLATE)
    Call<BaseModel> fetchVendorTemplate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.FETCH_ACCOUNT_NAME)
    Call<BaseModel> fetchAccountName(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.FETCH_PRODUCT_NAME)
    Call<BaseModel> fetchProductName(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.SOS_API_DETAILS)
    Call<BaseModel> sosEmergencyCall(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.RATE_TASK)
    Call<BaseModel> rateTask(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.SEND_PAYMENT_FOR_TASK)
    Call<BaseModel> sendPaymentForTask(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(ApiInventory.CREATE_RECURRING_TASK_VIA_VENDOR)
    Call<BaseModel> createRecurringTaskViaVendor(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(ApiInventory.CUSTOMER_CALL_MASKING)
    Call<BaseModel> setCustomerMasking(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(ApiInventory.SOCIAL_LOGIN)
    Call<BaseModel> socialLogin(@FieldMap Map<String,String> params);

    /**
     * This path constant has no leading slash, so it resolves against the base URL's path rather
     * than the host root. ApiInventory explains the rule.
     */
    @FormUrlEncoded
    @POST(ApiInventory.GET_CUSTOM_FIELDS_FOR_TEMPLATE)
    Call<BaseModel> getCustomFieldsForTemplate(@FieldMap Map<String, String> params);
}
