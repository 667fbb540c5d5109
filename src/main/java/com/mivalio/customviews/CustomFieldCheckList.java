package com.mivalio.customviews;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;

import com.mivalio.models.userdata.Item;

/**
 * Checklist custom field; its value is edited as text for now.
 */
public class CustomFieldCheckList {
    private final Activity activity;
    private EditText etValue;

    public CustomFieldCheckList(Activity activity) {
        this.activity = activity;
    }

    public View render(Item item) {
        item.setView(this);
        etValue = CustomFieldRows.editText(activity, item, InputType.TYPE_CLASS_TEXT);
        return CustomFieldRows.row(activity, item, etValue);
    }

    public void setError(String error, NestedScrollView scrollView) {
        CustomFieldRows.showError(etValue, error, scrollView);
    }
}
