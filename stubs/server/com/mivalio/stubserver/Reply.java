/*
 * Part of the API server replacement (stubs/server): the body every endpoint answers,
 * {"status":…, "message":…, "data":…}, sent with HTTP 200; the app routes on "status".
 */
package com.mivalio.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A response body: status, message, data, and any further top-level members.
 */
public class Reply {
    private final JsonObject body = new JsonObject();

    private Reply(int status, String message, JsonElement data) {
        body.addProperty("status", status);
        body.addProperty("message", message);
        if (data != null) {
            body.add("data", data);
        }
    }

    /**
     * Status 200 with the data.
     */
    public static Reply ok(String message, JsonElement data) {
        return new Reply(200, message, data);
    }

    /**
     * Any other status, without data.
     */
    public static Reply error(int status, String message) {
        return new Reply(status, message, null);
    }

    public JsonObject getBody() {
        return body;
    }
}
