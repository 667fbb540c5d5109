package com.mivalio.customviews;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;

import com.mivalio.R;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

import java.util.Date;

/**
 * Text-like custom field (number, e-mail, phone, text, URL, the date types and barcode): a text
 * field whose keyboard suits the type. A date type is picked instead: Date-* as "yyyy-MM-dd",
 * Date-Time and Datetime-* as "yyyy-MM-dd HH:mm"; a Future, Past or Today type refuses a pick
 * before, after or other than the present day (date) or minute (date-time).
 */
public class CustomFieldTextView {
    private final Context context;
    private Item item;
    private EditText etValue;

    public CustomFieldTextView(Context context, CustomFieldListener listener) {
        this.context = context;
    }

    public View render(Item item) {
        this.item = item;
        item.setView(this);
        etValue = CustomFieldRows.editText(context, item, inputType(item.getDataType()));
        if (item.getDataType().startsWith("Date")) {
            etValue.setFocusable(false);
            etValue.setOnClickListener(v -> pickDate());
        }
        return CustomFieldRows.row(context, item, etValue);
    }

    private void pickDate() {
        final String type = item.getDataType();
        final String pattern = type.startsWith("Datetime") || type.equals("Date-Time") ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        long now = System.currentTimeMillis();
        long min = type.endsWith("Future") || type.endsWith("Today") ? now : 0;
        Utils.getDateAndTime(CustomFieldRows.activity(context), new Date(now), min, pattern.length() > 10, date -> {
            String picked = DateUtils.getInstance().getFormattedDate(date, pattern);
            int order = picked.compareTo(DateUtils.getInstance().getFormattedDate(new Date(), pattern));
            if (type.endsWith("Future") && order < 0 || type.endsWith("Past") && order > 0
                    || type.endsWith("Today") && order != 0) {
                etValue.setError(context.getString(R.string.date_not_allowed));
            } else {
                etValue.setError(null);
                etValue.setText(picked);
            }
        });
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
