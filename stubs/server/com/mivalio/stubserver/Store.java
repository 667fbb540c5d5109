/*
 * Part of the API server replacement (stubs/server): the in-memory store, seeded from the JSON files
 * of the data folder (stubs/data): app_config.json, users.json, vendor_templates.json, geo_ip.json,
 * super_categories.json, accounts.json, signup.json, tasks.json, fav_locations.json. Changes live as long as the
 * server; the files are never written.
 */
package com.mivalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's data. A user is {"email", "password", "data"}, where "data" is the user data the
 * login and sign-up calls answer (token in data.appAccessToken, ids in data.vendorDetails). Every
 * read gives a copy, so callers may change what they get.
 */
public class Store {
    private final JsonObject config;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> vendorTemplates = new ArrayList<>();
    private final JsonObject geoIp;
    private final JsonArray superCategories;
    private JsonArray accounts;
    private final JsonObject signup;
    private final List<JsonObject> tasks = new ArrayList<>();
    private JsonArray favLocations;
    private final Map<String, byte[]> uploads = new HashMap<>();

    private Store(JsonObject config, JsonArray users, JsonArray vendorTemplates, JsonObject geoIp, JsonArray superCategories,
                  JsonObject signup) {
        this.config = config;
        users.forEach(user -> this.users.add(user.getAsJsonObject()));
        vendorTemplates.forEach(template -> this.vendorTemplates.add(template.getAsJsonObject()));
        this.geoIp = geoIp;
        this.superCategories = superCategories;
        this.signup = signup;
    }

    /**
     * Reads the data folder's files.
     */
    public static Store load(Path dataDir) throws IOException {
        Store store = new Store(read(dataDir, "app_config.json").getAsJsonObject(),
                read(dataDir, "users.json").getAsJsonArray(),
                read(dataDir, "vendor_templates.json").getAsJsonArray(),
                read(dataDir, "geo_ip.json").getAsJsonObject(),
                read(dataDir, "super_categories.json").getAsJsonArray(),
                read(dataDir, "signup.json").getAsJsonObject());
        store.accounts = read(dataDir, "accounts.json").getAsJsonArray();
        read(dataDir, "tasks.json").getAsJsonArray().forEach(task -> store.tasks.add(task.getAsJsonObject()));
        store.favLocations = read(dataDir, "fav_locations.json").getAsJsonArray();
        return store;
    }

    private static JsonElement read(Path dataDir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8));
    }

    /**
     * The app configuration as fetch_app_configuration answers it.
     */
    public synchronized JsonObject getConfig() {
        return config.deepCopy();
    }

    /**
     * The user whose data.appAccessToken is the token, or null.
     */
    public synchronized JsonObject findUserByToken(String token) {
        JsonObject user = userByToken(token);
        return user == null ? null : user.deepCopy();
    }

    private JsonObject userByToken(String token) {
        for (JsonObject user : users) {
            if (token != null && token.equals(string(user.getAsJsonObject("data"), "appAccessToken"))) {
                return user;
            }
        }
        return null;
    }

    /**
     * Adds a guest: a new vendor of the configured user (merchant) with a new token. Returns it.
     */
    public synchronized JsonObject addGuest() {
        return newUser("Guest", "guest-").deepCopy();
    }

    /**
     * Adds a user with a new vendor id and token and answers the stored object itself.
     */
    private JsonObject newUser(String firstName, String tokenPrefix) {
        long vendorId = 0;
        for (JsonObject user : users) {
            vendorId = Math.max(vendorId, vendorDetails(user).get("vendorId").getAsLong());
        }
        vendorId++;
        JsonObject vendorDetails = new JsonObject();
        vendorDetails.add("userId", config.get("userId"));
        vendorDetails.addProperty("vendorId", vendorId);
        vendorDetails.addProperty("firstName", firstName);
        vendorDetails.addProperty("registrationStatus", 1);
        vendorDetails.addProperty("isPhoneVerified", 1);
        vendorDetails.addProperty("credits", 0.0);
        vendorDetails.addProperty("pendingAmount", 0.0);
        JsonObject data = new JsonObject();
        data.addProperty("appAccessToken", tokenPrefix + UUID.randomUUID());
        data.add("vendorDetails", vendorDetails);
        data.add("signupTemplateData", new JsonArray());
        data.addProperty("isCapacityManagementEnabled", false);
        JsonObject guest = new JsonObject();
        guest.add("data", data);
        users.add(guest);
        return guest;
    }

    /**
     * The user's data as login and sign-up answer it: the stored data with the configured form
     * settings added.
     */
    public synchronized JsonObject userData(JsonObject user) {
        JsonObject data = user.getAsJsonObject("data").deepCopy();
        if (!data.has("formSettings")) {
            data.add("formSettings", config.get("formSettings").deepCopy());
        }
        return data;
    }

    /**
     * The vendor template saved for the user (merchant) id and vendor id, or null.
     */
    public synchronized JsonObject findVendorTemplate(String userId, String vendorId) {
        for (JsonObject template : vendorTemplates) {
            if (string(template, "userId").equals(userId) && string(template, "vendorId").equals(vendorId)) {
                return template.deepCopy();
            }
        }
        return null;
    }

    /**
     * The geo-IP entry of the address, or null.
     */
    public synchronized JsonObject findGeoIp(String ipAddress) {
        JsonElement entry = geoIp.get(ipAddress);
        return entry == null ? null : entry.getAsJsonObject().deepCopy();
    }

    /**
     * The super categories of the user (merchant) id.
     */
    public synchronized JsonArray getSuperCategories(String userId) {
        JsonArray result = new JsonArray();
        for (JsonElement category : superCategories) {
            if (string(category.getAsJsonObject(), "userId").equals(userId)) {
                result.add(category.deepCopy());
            }
        }
        return result;
    }

    /**
     * The accounts whose Account_name holds the name (ignoring case; "-1": all), without their
     * products.
     */
    public synchronized JsonArray findAccounts(String name) {
        JsonArray result = new JsonArray();
        for (JsonElement element : accounts) {
            JsonObject account = element.getAsJsonObject().deepCopy();
            account.remove("products");
            if (matches(account, "Account_name", name)) {
                result.add(account);
            }
        }
        return result;
    }

    /**
     * The products of the account id whose Product_Name holds the name (ignoring case; "-1" for
     * either: all).
     */
    public synchronized JsonArray findProducts(String accountId, String name) {
        JsonArray result = new JsonArray();
        for (JsonElement account : accounts) {
            if ("-1".equals(accountId) || string(account.getAsJsonObject(), "Account_id").equals(accountId)) {
                for (JsonElement product : account.getAsJsonObject().getAsJsonArray("products")) {
                    if (matches(product.getAsJsonObject(), "Product_Name", name)) {
                        result.add(product.deepCopy());
                    }
                }
            }
        }
        return result;
    }

    private static boolean matches(JsonObject object, String member, String name) {
        return "-1".equals(name) || string(object, member).toLowerCase().contains(String.valueOf(name).toLowerCase());
    }

    /**
     * Saves the template of the user (merchant) id and vendor id, replacing the one it had.
     */
    public synchronized void saveVendorTemplate(String userId, String vendorId, JsonElement account, JsonElement products) {
        vendorTemplates.removeIf(template -> string(template, "userId").equals(userId) && string(template, "vendorId").equals(vendorId));
        JsonObject template = new JsonObject();
        template.addProperty("userId", userId);
        template.addProperty("vendorId", vendorId);
        template.add("selected_account", account);
        template.add("selected_product", products);
        vendorTemplates.add(template);
    }

    /**
     * Ends the session of the token: its user gets a new token, so the old one no longer logs in.
     * False when no user has the token.
     */
    public synchronized boolean logout(String token) {
        JsonObject user = userByToken(token);
        if (user == null) {
            return false;
        }
        user.getAsJsonObject("data").addProperty("appAccessToken", "token-" + UUID.randomUUID());
        return true;
    }

    /**
     * The vendor's task whose member (e.g. "jobId") has the value as text, or null.
     */
    public synchronized JsonObject findTask(String vendorId, String member, String value) {
        for (JsonObject task : tasks) {
            if (string(task, "vendorId").equals(vendorId) && string(task, member).equals(value)) {
                return task.deepCopy();
            }
        }
        return null;
    }

    /**
     * Replaces the stored task of the same jobId.
     */
    public synchronized void saveTask(JsonObject task) {
        tasks.replaceAll(old -> string(old, "jobId").equals(string(task, "jobId")) ? task.deepCopy() : old);
    }

    /**
     * The saved addresses of the vendor id.
     */
    public synchronized JsonArray getFavLocations(String vendorId) {
        JsonArray result = new JsonArray();
        for (JsonElement location : favLocations) {
            if (string(location.getAsJsonObject(), "vendorId").equals(vendorId)) {
                result.add(location.deepCopy());
            }
        }
        return result;
    }

    /**
     * The address of the saved place nearest to the point.
     */
    public synchronized String nearestAddress(double latitude, double longitude) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : favLocations) {
            JsonObject place = element.getAsJsonObject();
            double distance = Math.hypot(place.get("latitude").getAsDouble() - latitude, place.get("longitude").getAsDouble() - longitude);
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        return string(nearest, "address");
    }

    /**
     * Keeps an uploaded file; returns the path it is served under, "uploads/<n>/<file name>".
     */
    public synchronized String addUpload(String fileName, byte[] content) {
        String path = "uploads/" + (uploads.size() + 1) + "/" + fileName;
        uploads.put(path, content);
        return path;
    }

    /**
     * The uploaded file served under the path, or null.
     */
    public synchronized byte[] getUpload(String path) {
        return uploads.get(path);
    }

    /**
     * The user's vendorDetails object.
     */
    public static JsonObject vendorDetails(JsonObject user) {
        return user.getAsJsonObject("data").getAsJsonObject("vendorDetails");
    }

    /**
     * The member as text ("1001" for the number 1001), or "" when absent or null.
     */
    public static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * The user whose e-mail is the given one, or null.
     */
    public synchronized JsonObject findUserByEmail(String email) {
        for (JsonObject user : users) {
            if (email != null && email.equalsIgnoreCase(string(user, "email"))) {
                return user.deepCopy();
            }
        }
        return null;
    }

    /**
     * Adds a user signed up with the form fields (email, password or a social token, first_name,
     * phone_no), with the new-user settings of signup.json. Returns it.
     */
    public synchronized JsonObject addUser(Map<String, String> fields) {
        JsonObject user = newUser(fields.get("first_name"), "token-");
        for (String name : new String[] {"email", "password", "phone_no", "social_token", "google_login_token"}) {
            user.addProperty(name, fields.get(name));
        }
        signup.getAsJsonObject("vendorDetails").entrySet().forEach(entry -> vendorDetails(user).add(entry.getKey(), entry.getValue()));
        user.getAsJsonObject("data").add("signupTemplateData", signup.get("signupTemplateData").deepCopy());
        return user.deepCopy();
    }

    /**
     * The welcome pop-up text new users get, "" when none is set.
     */
    public synchronized String getWelcomePopUp() {
        return string(signup, "welcomePopUp");
    }

    /**
     * Adds the credits the referral code grants to the token's user; returns the user's new
     * credits, or null when the code is not valid or the token unknown.
     */
    public synchronized Integer applyReferral(String token, String code) {
        JsonElement granted = code == null ? null : signup.getAsJsonObject("referralCodes").get(code);
        JsonObject user = userByToken(token);
        if (granted == null || user == null) {
            return null;
        }
        int credits = (int) vendorDetails(user).get("credits").getAsDouble() + granted.getAsInt();
        vendorDetails(user).addProperty("credits", (double) credits);
        return credits;
    }
}
