/*
 * Supplies a list of strings to a list widget, one row per string using the dialog_list_item
 * layout. setData swaps in a new list and asks for a redraw. Rows are recycled through a
 * ViewHolder kept as the view's tag.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivalio.R;

import java.util.ArrayList;

public class DialogListAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 before setData is called.
     */
    private ArrayList<String> array= new ArrayList<>();
    private LayoutInflater mInflater;

    public DialogListAdapter(Activity activity) {
        super();
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(ArrayList<String> array) {
        // Keeps the caller's list object itself, not a copy.
        this.array = array;
        notifyDataSetChanged();
    }

    public int getCount() {
        return array.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the string at that position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        final ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dialog_list_item, parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(com.optiserve.customer.R.id.tvName);
            // pos records the position at inflation and is not updated when the row is reused.
            holder.pos = position;
            convertView.setTag(holder);
        } else {
            // get holder back...much faster than inflate
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvName.setText(array.get(position));
        return convertView;
    }

    private class ViewHolder {
        private TextView tvName;
        private int pos;
    }
}
