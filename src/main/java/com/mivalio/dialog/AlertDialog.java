package com.mivalio.dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.mivalio.R;

/**
 * A message with one button. It cannot be cancelled, so it closes only through its button, which
 * then runs the listener. The button reads ok_text unless set.
 */
public class AlertDialog {
    private final androidx.appcompat.app.AlertDialog dialog;

    private AlertDialog(Builder builder) {
        final Listener listener = builder.listener;
        dialog = new androidx.appcompat.app.AlertDialog.Builder(builder.activity)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(builder.button, (d, which) -> {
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
     * Runs after the button closed the dialog. The purpose is 0 and the extras null: this dialog
     * carries neither.
     */
    public interface Listener {
        void performPostAlertAction(int purpose, Bundle backpack);
    }

    public static class Builder {
        private final Activity activity;
        private String message;
        private String button;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
            this.button = activity.getString(R.string.ok_text);
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder message(@StringRes int message) {
            return message(activity.getString(message));
        }

        public Builder button(String button) {
            this.button = button;
            return this;
        }

        public Builder button(@StringRes int button) {
            return button(activity.getString(button));
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog(this);
        }
    }
}
