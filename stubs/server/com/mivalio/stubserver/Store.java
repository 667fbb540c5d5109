/*
 * Part of the API server replacement (stubs/server): the in-memory store, seeded from the JSON files
 * of the data folder (stubs/data): app_config.json, users.json, vendor_templates.json, geo_ip.json,
 * super_categories.json. Changes live as long as the server; the files are never written.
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
import java.util.List;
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

    private Store(JsonObject config, JsonArray users, JsonArray vendorTemplates, JsonObject geoIp, JsonArray superCategories) {
        this.config = config;
        users.forEach(user -> this.users.add(user.getAsJsonObject()));
        vendorTemplates.forEach(template -> this.vendorTemplates.add(template.getAsJsonObject()));
        this.geoIp = geoIp;
        this.superCategories = superCategories;
    }

    /**
     * Reads the data folder's files.
     */
    public static Store load(Path dataDir) throws IOException {
        return new Store(read(dataDir, "app_config.json").getAsJsonObject(),
                read(dataDir, "users.json").getAsJsonArray(),
                read(dataDir, "vendor_templates.json").getAsJsonArray(),
                read(dataDir, "geo_ip.json").getAsJsonObject(),
                read(dataDir, "super_categories.json").getAsJsonArray());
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
        for (JsonObject user : users) {
            if (token != null && token.equals(string(user.getAsJsonObject("data"), "appAccessToken"))) {
                return user.deepCopy();
            }
        }
        return null;
    }

    /**
     * Adds a guest: a new vendor of the configured user (merchant) with a new token. Returns it.
     */
    public synchronized JsonObject addGuest() {
        long vendorId = 0;
        for (JsonObject user : users) {
            vendorId = Math.max(vendorId, vendorDetails(user).get("vendorId").getAsLong());
        }
        vendorId++;
        JsonObject vendorDetails = new JsonObject();
        vendorDetails.add("userId", config.get("userId"));
        vendorDetails.addProperty("vendorId", vendorId);
        vendorDetails.addProperty("firstName", "Guest");
        vendorDetails.addProperty("registrationStatus", 1);
        vendorDetails.addProperty("isPhoneVerified", 1);
        vendorDetails.addProperty("credits", 0.0);
        vendorDetails.addProperty("pendingAmount", 0.0);
        JsonObject data = new JsonObject();
        data.addProperty("appAccessToken", "guest-" + UUID.randomUUID());
        data.add("vendorDetails", vendorDetails);
        data.add("signupTemplateData", new JsonArray());
        data.addProperty("isCapacityManagementEnabled", false);
        JsonObject guest = new JsonObject();
        guest.add("data", data);
        users.add(guest);
        return guest.deepCopy();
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
     * The user with the e-mail (any letter case), or null.
     */
    public synchronized JsonObject findUserByEmail(String email) {
        for (JsonObject user : users) {
            if (string(user, "email").equalsIgnoreCase(email)) {
                return user.deepCopy();
            }
        }
        return null;
    }
}
