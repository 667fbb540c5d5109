package com.mivalio.customviews;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;

import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.Item;

/**
 * Text-like custom field (number, e-mail, phone, text, URL, the date types and barcode): a text
 * field whose keyboard suits the type. Dates and barcodes are typed in for now.
 */
public class CustomFieldTextView {
    private final Context context;
    private EditText etValue;

    public CustomFieldTextView(Context context, CustomFieldListener listener) {
        this.context = context;
    }

    public View render(Item item) {
        item.setView(this);
        etValue = CustomFieldRows.editText(context, item, inputType(item.getDataType()));
        return CustomFieldRows.row(context, item, etValue);
    }

    /**
     * A scanned code becomes the value.
     */
    public void addBarcode(String barcode) {
        etValue.setText(barcode);
    }

    public void setError(String error, NestedScrollView scrollView) {
        CustomFieldRows.showError(etValue, error, scrollView);
    }

    private static int inputType(String dataType) {
        switch (dataType) {
            case "Number":
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case "Email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "Telephone":
                return InputType.TYPE_CLASS_PHONE;
            case "URL":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }
}
