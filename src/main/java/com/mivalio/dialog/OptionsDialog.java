/*
 * Builds a two-button confirmation dialog that cannot be cancelled. A Builder collects the
 * activity, the message, the button labels and the listener. build hands them to the private
 * constructor, which creates the AndroidX AlertDialog at once, and show then displays it. Each
 * button's click handler calls the matching listener method, or does nothing when no listener was
 * set.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.mivalio.R;

/**
 * A question with a positive and a negative button (ok_text and cancel unless set). It cannot be
 * cancelled, so one of the two actions always runs.
 */
public class OptionsDialog {
    private final androidx.appcompat.app.AlertDialog dialog;

    private OptionsDialog(Builder builder) {
        // Copied to a local so the click lambdas capture the listener as it was at build time;
        // later changes to the Builder do not reach this dialog.
        final Listener listener = builder.listener;
        dialog = new androidx.appcompat.app.AlertDialog.Builder(builder.activity)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(builder.positiveButton, (d, which) -> {
                    if (listener != null) {
                        listener.performPositiveAction(0, null);
                    }
                })
                .setNegativeButton(builder.negativeButton, (d, which) -> {
                    if (listener != null) {
                        listener.performNegativeAction(0, null);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * One of the two runs after a button closed the dialog; the purpose is 0 and the extras null.
     */
    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }

    public static class Builder {
        private final Activity activity;
        private String message;
        /**
         * These defaults are resource ids, not text; the AlertDialog builder resolves them when
         * the dialog is created, so they apply unless a setter replaces them before build.
         */
        private int positiveButton = R.string.ok_text;
        private int negativeButton = R.string.cancel;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves the id through the activity at once, so from then on the message is fixed text;
         * a later message(String) call replaces it.
         */
        public Builder message(@StringRes int message) {
            return message(activity.getString(message));
        }

        public Builder positiveButton(@StringRes int positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public Builder negativeButton(@StringRes int negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog, so calling build twice gives two separate dialogs that
         * share one listener.
         */
        public OptionsDialog build() {
            return new OptionsDialog(this);
        }
    }
}
