package com.mivalio.customviews;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.Item;

/**
 * Document custom field: a tap picks a file (result REQUEST_DOCUMENT, routed back through the task
 * view) whose name becomes the value. Uploading it comes later.
 */
public class CustomFieldDocumentView {
    /**
     * Request code of the document pick.
     */
    public static final int REQUEST_DOCUMENT = 551;

    private final Activity activity;
    private final CustomFieldListener listener;
    private Item item;
    private TextView tvValue;

    public CustomFieldDocumentView(Activity activity, CustomFieldListener listener, int position) {
        this.activity = activity;
        this.listener = listener;
    }

    public View render(Item item) {
        this.item = item;
        item.setView(this);
        tvValue = new TextView(activity);
        showValue();
        tvValue.setOnClickListener(v -> pickDocument());
        return CustomFieldRows.row(activity, item, tvValue);
    }

    private void pickDocument() {
        listener.setCustomFieldPosition(item);
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_DOCUMENT);
    }

    /**
     * Keeps the picked document as the value.
     */
    public void uploadCustomFieldImage(String fileName) {
        item.setData(fileName);
        showValue();
    }

    /**
     * The field holds one document, so any index clears it.
     */
    public void deleteImage(int index) {
        item.setData("");
        showValue();
    }

    private void showValue() {
        String value = CustomFieldRows.value(item);
        tvValue.setText(value.isEmpty() ? activity.getString(R.string.tap_to_choose_document) : value);
    }
}
