package com.mivalio.customviews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivalio.R;
import com.mivalio.activity.SubTaskActivity;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.subtask.TableData;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Utils;

/**
 * Table custom field: shows how many rows the table has; a tap opens it for editing in
 * SubTaskActivity, whose saved Item comes back through the screen's result for REQUEST_TABLE and
 * updateData.
 */
public class CustomFieldTableView {
    /**
     * Request code of the table screen.
     */
    public static final int REQUEST_TABLE = 548;

    private final Context context;
    private final CustomFieldListener listener;
    private Item item;
    private TextView tvValue;

    public CustomFieldTableView(Context context, CustomFieldListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public View render(Item item) {
        this.item = item;
        item.setView(this);
        tvValue = new TextView(context);
        tvValue.setText(summary());
        tvValue.setOnClickListener(v -> openTable());
        return CustomFieldRows.row(context, item, tvValue);
    }

    /**
     * Takes the table the table screen saved.
     */
    public void updateData(Item updated) {
        item.setFleetData(updated.getFleetDataString());
        tvValue.setText(summary());
    }

    /**
     * The task view records this field first, so the result finds its way back here.
     */
    private void openTable() {
        listener.setCustomFieldPosition(item);
        Bundle bundle = new Bundle();
        bundle.putSerializable(Item.class.getName(), item);
        bundle.putBoolean("is_edit_task", true);
        Intent intent = new Intent(context, SubTaskActivity.class);
        intent.putExtras(bundle);
        CustomFieldRows.activity(context).startActivityForResult(intent, REQUEST_TABLE);
    }

    /**
     * Reads the table as SubTaskActivity does: the saved fleet data first, else the data.
     */
    private String summary() {
        String json = Utils.hasData(item.getFleetDataString()) ? item.getFleetDataString() : item.getDataString();
        TableData table = Utils.hasData(json) ? new Gson().fromJson(json, TableData.class) : null;
        int rows = table == null || table.getBody() == null ? 0 : table.getBody().size();
        return context.getString(R.string.table_rows, rows);
    }
}
