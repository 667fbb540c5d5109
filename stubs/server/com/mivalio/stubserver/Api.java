/*
 * Part of the API server replacement (stubs/server): the endpoints, each working on the Store.
 * A later endpoint is one more method here and one more line in register().
 */
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The endpoints the server serves, by path (without the leading "/").
 */
public class Api {
    private final Store store;

    private Api(Store store) {
        this.store = store;
    }

    /**
     * Registers every endpoint on the server.
     */
    static void register(StubServer server, Store store) {
        Api api = new Api(store);
        server.handle("fetch_app_configuration", api::fetchAppConfiguration);
        server.handle("requestCountryCodeGeoIP2", api::requestCountryCode);
        server.handle("vendor_login_via_access_token", api::loginViaAccessToken);
        server.handle("vendor_signup", api::signup);
        server.handle("GEH_fetch_vendor_template", api::fetchVendorTemplate);
        server.handle("get_super_categories", api::getSuperCategories);
        server.handle("check_email_exists", api::checkEmailExists);
        server.handle("vendor_login", api::login);
        server.handle("social_login", api::socialLogin);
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
     * guest_login=1 adds a guest user with a new token and answers its data.
     */
    Reply signup(Request request) {
        if (!"1".equals(request.field("guest_login"))) {
            return Reply.error(400, "Only guest sign-up (guest_login=1) is served");
        }
        return Reply.ok("Signed up as guest", store.userData(store.addGuest()));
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
}
