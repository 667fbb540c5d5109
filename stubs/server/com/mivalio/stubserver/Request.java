/*
 * Part of the API server replacement (stubs/server): one request as the endpoint handlers see it.
 */
package com.mivalio.stubserver;

import java.util.Map;

/**
 * The form fields or query parameters, and the caller's IP address.
 */
public class Request {
    private final Map<String, String> fields;
    private final String remoteAddress;

    Request(Map<String, String> fields, String remoteAddress) {
        this.fields = fields;
        this.remoteAddress = remoteAddress;
    }

    /**
     * Form fields of a POST body merged with the query parameters.
     */
    public Map<String, String> getFields() {
        return fields;
    }

    /**
     * The field's value, or null when it was not sent.
     */
    public String field(String name) {
        return fields.get(name);
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }
}
