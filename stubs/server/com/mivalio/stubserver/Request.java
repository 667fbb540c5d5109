/*
 * Part of the API server replacement (stubs/server): one request as the endpoint handlers see it.
 */
package com.mivalio.stubserver;

import java.util.Map;

/**
 * The form fields or query parameters, the files of a multipart body, and the caller's IP address.
 */
public class Request {
    private final Map<String, String> fields;
    private final Map<String, Part> files;
    private final String remoteAddress;

    Request(Map<String, String> fields, Map<String, Part> files, String remoteAddress) {
        this.fields = fields;
        this.files = files;
        this.remoteAddress = remoteAddress;
    }

    /**
     * A file sent in a multipart body: its file name and content.
     */
    public record Part(String fileName, byte[] content) {
    }

    /**
     * The files of a multipart body by part name.
     */
    public Map<String, Part> getFiles() {
        return files;
    }

    /**
     * Form fields of a POST body (url-encoded or multipart) merged with the query parameters.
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
