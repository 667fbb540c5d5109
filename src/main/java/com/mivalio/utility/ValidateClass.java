package com.mivalio.utility;

import android.app.Activity;
import android.util.Patterns;
import android.widget.EditText;

/**
 * Form checks of one screen; a failed check shows its message and focuses the field.
 */
public class ValidateClass {

    /** Passwords shorter than this are refused. */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private final Activity activity;

    public ValidateClass(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the message, focuses the field and returns false, so a validate() can return it.
     */
    public boolean showSnackAndRequestFocus(EditText editText, String message) {
        Utils.snackBar(activity, message);
        editText.requestFocus();
        return false;
    }

    public boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * An empty password shows requiredMessage, one shorter than six characters invalidMessage.
     */
    public boolean checkPasswordString(EditText editText, String requiredMessage, String invalidMessage) {
        String password = editText.getText().toString();
        if (password.isEmpty()) {
            return showSnackAndRequestFocus(editText, requiredMessage);
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return showSnackAndRequestFocus(editText, invalidMessage);
        }
        return true;
    }
}
