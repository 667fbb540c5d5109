package com.mivalio.customviews;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.mivalio.models.userdata.Item;

/**
 * Barcode verification custom field: the code is typed in.
 */
public class BarcodeVerificationView {
    private final Activity activity;

    public BarcodeVerificationView(Activity activity) {
        this.activity = activity;
    }

    public View render(Item item) {
        item.setView(this);
        return CustomFieldRows.row(activity, item,
                CustomFieldRows.editText(activity, item, InputType.TYPE_CLASS_TEXT));
    }
}
