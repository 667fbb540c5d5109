package com.mivalio.appdata;

/**
 * Shared app constants. Implemented by SignInActivity as a marker, so it declares no fields that
 * could clash with the activities' own names.
 */
public interface Constants {

    /**
     * Task status codes as the server and push payloads send them in "jobStatus".
     */
    enum TaskStatus {
        ACCEPTED(1);

        private final int value;

        TaskStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
