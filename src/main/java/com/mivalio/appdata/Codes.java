package com.mivalio.appdata;

/**
 * Status codes the server sends in a response's "status" field, beyond 200 for success.
 */
public interface Codes {

    enum StatusCode {
        /**
         * The request was understood but cannot go on as asked; social_login answers it for a
         * social account that is not registered yet.
         */
        SHOW_ERROR_MESSAGE(201);

        private final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
