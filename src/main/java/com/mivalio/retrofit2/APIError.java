package com.mivalio.retrofit2;

/**
 * A failed call as ResponseResolver reports it: the response's status (900 for a network
 * failure) and its message.
 */
public class APIError {
    private final int statusCode;
    private final String message;

    public APIError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
