package com.mivalio.customviews;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.mivalio.models.userdata.Item;

import java.util.List;
import java.util.Map;

/**
 * Checklist custom field: its value is a list of entries {"value": text, "check": ticked}; each
 * entry is a check box whose tick is written back into its entry.
 */
public class CustomFieldCheckList {
    private final Activity activity;
    private CheckBox first;

    public CustomFieldCheckList(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public View render(Item item) {
        item.setView(this);
        LinearLayout entries = new LinearLayout(activity);
        entries.setOrientation(LinearLayout.VERTICAL);
        for (Object value : (List<?>) item.getData()) {
            final Map<String, Object> entry = (Map<String, Object>) value;
            CheckBox checkBox = new CheckBox(activity);
            checkBox.setText(String.valueOf(entry.get("value")));
            checkBox.setChecked(Boolean.TRUE.equals(entry.get("check")));
            checkBox.setOnCheckedChangeListener((button, isChecked) -> entry.put("check", isChecked));
            if (first == null) first = checkBox;
            entries.addView(checkBox);
        }
        return CustomFieldRows.row(activity, item, entries);
    }

    public void setError(String error, NestedScrollView scrollView) {
        CustomFieldRows.showError(first, error, scrollView);
    }
}
