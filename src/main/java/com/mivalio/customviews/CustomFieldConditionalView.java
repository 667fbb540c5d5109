package com.mivalio.customviews;

import android.app.Activity;
import android.content.Context;

import com.mivalio.listener.CustomFieldListener;

/**
 * Conditional custom field: a check box for Conditional-Checkbox, a dropdown for
 * Conditional-Dropdown, as CustomFieldCheckbox shows them.
 */
public class CustomFieldConditionalView extends CustomFieldCheckbox {

    public CustomFieldConditionalView(Activity activity, Context context, CustomFieldListener listener) {
        super(context);
    }
}
