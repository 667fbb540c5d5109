package com.mivalio.customviews;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.Item;

/**
 * Conditional custom field: a check box for Conditional-Checkbox, a text field for
 * Conditional-Dropdown. The fields a condition reveals are not shown yet.
 */
public class CustomFieldConditionalView {
    private final Context context;
    private TextView control;

    public CustomFieldConditionalView(Activity activity, Context context, CustomFieldListener listener) {
        this.context = context;
    }

    public View render(Item item) {
        item.setView(this);
        control = CustomFieldRows.control(context, item);
        return CustomFieldRows.row(context, item, control);
    }

    public void setError(String error, NestedScrollView scrollView) {
        CustomFieldRows.showError(control, error, scrollView);
    }
}
