package com.mivalio.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.mivalio.R;

/**
 * A titled message with one ok_text button, shown after sign-up. It cannot be cancelled, so the
 * flow goes on only through its button, which runs the listener.
 */
public class AlertDialogSignUp {
    private final androidx.appcompat.app.AlertDialog dialog;

    private AlertDialogSignUp(Builder builder) {
        final Listener listener = builder.listener;
        dialog = new androidx.appcompat.app.AlertDialog.Builder(builder.activity)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_text, (d, which) -> {
                    if (listener != null) {
                        listener.performPostAlertAction(0, null);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Runs after the button closed the dialog; the identifier is 0 and the extras null.
     */
    public interface Listener {
        void performPostAlertAction(int identifier, Bundle extras);
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialogSignUp build() {
            return new AlertDialogSignUp(this);
        }
    }
}
