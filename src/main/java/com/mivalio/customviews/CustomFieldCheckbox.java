package com.mivalio.customviews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.mivalio.models.userdata.Item;

/**
 * Checkbox custom field (a check box storing "true" or "false") or dropdown (storing the chosen
 * option).
 */
public class CustomFieldCheckbox {
    private final Context context;
    private TextView control;

    public CustomFieldCheckbox(Context context) {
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
