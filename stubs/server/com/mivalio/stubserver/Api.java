/*
 * Part of the API server replacement (stubs/server): the endpoints, each working on the Store.
 * A later endpoint is one more method here and one more line in register().
 */
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * The endpoints the server serves, by path (without the leading "/").
 */
public class Api {
    private final Store store;
    private final String url;

    private Api(Store store, String url) {
        this.store = store;
        this.url = url;
    }

    /**
     * Registers every endpoint on the server.
     */
    static void register(StubServer server, Store store) {
        Api api = new Api(store, server.getUrl());
        server.handle("fetch_app_configuration", api::fetchAppConfiguration);
        server.handle("requestCountryCodeGeoIP2", api::requestCountryCode);
        server.handle("vendor_login_via_access_token", api::loginViaAccessToken);
        server.handle("vendor_signup", api::signup);
        server.handle("GEH_fetch_vendor_template", api::fetchVendorTemplate);
        server.handle("get_super_categories", api::getSuperCategories);
        server.handle("GEH_fetch_account_name", api::fetchAccountName);
        server.handle("GEH_fetch_product_name", api::fetchProductName);
        server.handle("GEH_save_vendor_template", api::saveVendorTemplate);
        server.handle("vendor_logout", api::logout);
        server.handle("apply_referral", api::applyReferral);
        server.handle("get_order_history", api::getOrderHistory);
        server.handle("update_task_details", api::updateTaskDetails);
        server.handle("rate_task", api::rateTask);
        server.handle("get_fav_location", api::getFavLocation);
        server.handle("upload_reference_images", api::upload);
        server.handle("upload_docs", api::upload);
        server.handle("check_email_exists", api::checkEmailExists);
        server.handle("vendor_login", api::login);
        server.handle("social_login", api::socialLogin);
        server.handle("search_reverse", api::searchReverse);
    }

    Reply fetchAppConfiguration(Request request) {
        return Reply.ok("App configuration", store.getConfig());
    }

    /**
     * Country and continent of the caller's IP address, from the geo-IP table.
     */
    Reply requestCountryCode(Request request) {
        JsonObject entry = store.findGeoIp(request.getRemoteAddress());
        if (entry == null) {
            return Reply.error(404, "No country known for " + request.getRemoteAddress());
        }
        return Reply.ok("Country found", entry);
    }

    /**
     * access_token → that user's data; an unknown token is status 401.
     */
    Reply loginViaAccessToken(Request request) {
        JsonObject user = store.findUserByToken(request.field("access_token"));
        if (user == null) {
            return Reply.error(401, "Session expired. Please log in again.");
        }
        return Reply.ok("Logged in", store.userData(user));
    }

    /**
     * guest_login=1 adds a guest user with a new token and answers its data. Otherwise the form's
     * e-mail, if not registered yet, becomes a new user, answered with the welcome pop-up when set.
     */
    Reply signup(Request request) {
        if ("1".equals(request.field("guest_login"))) {
            return Reply.ok("Signed up as guest", store.userData(store.addGuest()));
        }
        if (store.findUserByEmail(request.field("email")) != null) {
            return Reply.error(400, "This e-mail address is already registered");
        }
        JsonObject data = store.userData(store.addUser(request.getFields()));
        if (!store.getWelcomePopUp().isEmpty()) {
            data.addProperty("welcomePopUp", store.getWelcomePopUp());
        }
        return Reply.ok("Signed up", data);
    }

    /**
     * The template saved for user_id and vendor_id: isTemplate true with its account and products,
     * or isTemplate false when none is saved (status 200 either way).
     */
    Reply fetchVendorTemplate(Request request) {
        JsonObject template = store.findVendorTemplate(request.field("user_id"), request.field("vendor_id"));
        JsonObject data = new JsonObject();
        if (template == null) {
            data.addProperty("isTemplate", false);
            return Reply.ok("No template saved", data);
        }
        data.addProperty("isTemplate", true);
        data.add("selected_account", template.get("selected_account"));
        data.add("selected_product", template.get("selected_product"));
        return Reply.ok("Template found", data);
    }

    /**
     * The super categories of the access token's user (merchant); an unknown token is status 401.
     */
    Reply getSuperCategories(Request request) {
        JsonObject user = store.findUserByToken(request.field("access_token"));
        if (user == null) {
            return Reply.error(401, "Session expired. Please log in again.");
        }
        JsonArray categories = store.getSuperCategories(Store.string(Store.vendorDetails(user), "userId"));
        return Reply.ok("Super categories", categories);
    }

    /**
     * The accounts matching account_name ("-1": all).
     */
    Reply fetchAccountName(Request request) {
        return Reply.ok("Accounts", store.findAccounts(request.field("account_name")));
    }

    /**
     * The products of account_id matching product_name ("-1" for either: all).
     */
    Reply fetchProductName(Request request) {
        return Reply.ok("Products", store.findProducts(request.field("account_id"), request.field("product_name")));
    }

    /**
     * Saves selected_account and selected_product (JSON texts) as the template of user_id and
     * vendor_id.
     */
    Reply saveVendorTemplate(Request request) {
        store.saveVendorTemplate(request.field("user_id"), request.field("vendor_id"),
                JsonParser.parseString(request.field("selected_account")), JsonParser.parseString(request.field("selected_product")));
        return Reply.ok("Template saved", null);
    }

    /**
     * Ends the session of access_token; an unknown token is status 401.
     */
    Reply logout(Request request) {
        if (!store.logout(request.field("access_token"))) {
            return Reply.error(401, "Session expired. Please log in again.");
        }
        return Reply.ok("Logged out", null);
    }

    /**
     * referral_code of the data's codes → the access token's user gets its credits, answered as
     * newCredits; any other code (or an unknown token) is status 400.
     */
    Reply applyReferral(Request request) {
        Integer credits = store.applyReferral(request.field("access_token"), request.field("referral_code"));
        if (credits == null) {
            return Reply.error(400, "Invalid referral code");
        }
        JsonObject data = new JsonObject();
        data.addProperty("newCredits", credits);
        return Reply.ok("Referral code applied", data);
    }

    /**
     * The access token's task with jobId = job_id, as a one-task array; 401 for an unknown token,
     * 404 for an unknown task.
     */
    Reply getOrderHistory(Request request) {
        JsonObject task = userTask(request.field("access_token"), "jobId", request.field("job_id"));
        if (task == null) {
            return Reply.error(404, "No task " + request.field("job_id"));
        }
        JsonArray tasks = new JsonArray();
        tasks.add(task);
        return Reply.ok("Task details", tasks);
    }

    /**
     * Stores edit_task_request_body's meta_data as the task's custom fields.
     */
    Reply updateTaskDetails(Request request) {
        JsonObject task = userTask(request.field("app_access_token"), "jobId", request.field("job_id"));
        if (task == null) {
            return Reply.error(404, "No task " + request.field("job_id"));
        }
        JsonObject body = JsonParser.parseString(request.field("edit_task_request_body")).getAsJsonObject();
        task.getAsJsonObject("fields").add("customField", body.get("meta_data"));
        store.saveTask(task);
        return Reply.ok("Thank you for your feedback", null);
    }

    /**
     * Stores the rating, comment and tip on the task whose jobHash is job_id.
     */
    Reply rateTask(Request request) {
        JsonObject task = userTask(request.field("access_token"), "jobHash", request.field("job_id"));
        if (task == null) {
            return Reply.error(404, "No task " + request.field("job_id"));
        }
        for (String name : new String[]{"rating", "customer_comment", "tip_amount", "tip_type"}) {
            task.addProperty(name, request.field(name));
        }
        store.saveTask(task);
        return Reply.ok("Thank you for rating", null);
    }

    /**
     * The task of the token's user whose member has the value; null for an unknown token or task.
     */
    private JsonObject userTask(String token, String member, String value) {
        JsonObject user = store.findUserByToken(token);
        return user == null ? null : store.findTask(Store.string(Store.vendorDetails(user), "vendorId"), member, value);
    }

    /**
     * The saved addresses of the access token's user; an unknown token is status 401.
     */
    Reply getFavLocation(Request request) {
        JsonObject user = store.findUserByToken(request.field("access_token"));
        if (user == null) {
            return Reply.error(401, "Session expired. Please log in again.");
        }
        return Reply.ok("Saved addresses", store.getFavLocations(Store.string(Store.vendorDetails(user), "vendorId")));
    }

    /**
     * Keeps the file of the multipart body and answers the URL it is served at.
     */
    Reply upload(Request request) {
        if (request.getFiles().isEmpty()) {
            return Reply.error(400, "No file sent");
        }
        Request.Part file = request.getFiles().values().iterator().next();
        return Reply.ok("Uploaded", new JsonPrimitive(url + store.addUpload(file.fileName(), file.content())));
    }

    /**
     * 200 when the e-mail is registered, 400 when not.
     */
    Reply checkEmailExists(Request request) {
        if (store.findUserByEmail(request.field("email")) == null) {
            return Reply.error(400, "This e-mail is not registered");
        }
        return Reply.ok("E-mail registered", null);
    }

    /**
     * E-mail and password → that user's data; otherwise status 400.
     */
    Reply login(Request request) {
        JsonObject user = store.findUserByEmail(request.field("email"));
        if (user == null || !Store.string(user, "password").equals(request.field("password"))) {
            return Reply.error(400, "Wrong e-mail or password");
        }
        return Reply.ok("Logged in", store.userData(user));
    }

    /**
     * The e-mail of a Facebook or Google account → that user's data; an unknown one is status 201
     * (the app then opens sign-up).
     */
    Reply socialLogin(Request request) {
        JsonObject user = store.findUserByEmail(request.field("email"));
        if (user == null) {
            return Reply.error(201, "No account for this e-mail. Please sign up.");
        }
        return Reply.ok("Logged in", store.userData(user));
    }

    /**
     * Reverse geocoding of lat and lng: the address of the nearest known place (the saved addresses).
     */
    Reply searchReverse(Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("address", store.nearestAddress(Double.parseDouble(request.field("lat")), Double.parseDouble(request.field("lng"))));
        return Reply.ok("Address", data);
    }
}
