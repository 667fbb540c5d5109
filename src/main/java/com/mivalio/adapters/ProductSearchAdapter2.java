/*
 * Shows product search results as a list of checkable rows and reports the picked products to the
 * host screen. The click handler lets only one row be picked at a time, using the adapter-wide
 * isSelected flag: clicks set or clear it, binding a selected row sets it, and
 * refreshAdapterDataSet recomputes it. When results are replaced, earlier picks are carried over
 * by matching product ids against a snapshot of the items shown before the first refresh. The host
 * calls getSelectedList to receive the current picks through OnItemListener.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.models.VendorTemplate.ProductName.Datum;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

public class ProductSearchAdapter2 extends RecyclerView.Adapter<ProductSearchAdapter2.ViewHolder> {
    private ArrayList<Datum> predictionList;
    private OnItemListener onItemListener;
    /**
     * Snapshot filled once, on the first non-null refresh, and never replaced, so carried-over
     * picks are matched only against those items.
     */
    private ArrayList<Datum> predictionListOld;
    private Activity activity;
    private ArrayList<Datum> predictionListSelected = new ArrayList<>();
    /**
     * One flag for the whole adapter, not per row: while true, any further pick is refused until
     * the picked row is tapped again.
     */
    private Boolean isSelected = false;

    public ProductSearchAdapter2(OnItemListener onItemListener, ArrayList<Datum> predictionList) {
        this.predictionList = null==predictionList ? new ArrayList<>() : predictionList;
        this.onItemListener = onItemListener;
        // The listener must itself be an Activity or this cast throws ClassCastException; the
        // activity supplies the connectivity check, snackbars and strings.
        this.activity = (Activity) onItemListener;
    }

    public void refreshAdapterDataSet(ArrayList<Datum> predictionList) {
        // The new rows decide the selection; a pick that is no longer shown does not block one.
        isSelected = false;
        if (null==predictionList) {
            this.predictionList = new ArrayList<>();
        } else {
            // Copies the list given to the constructor, or the one left by an earlier null
            // refresh, which is empty.
            if (null == predictionListOld) {
                predictionListOld = new ArrayList<>();
                predictionListOld.addAll(this.predictionList);
            }
            this.predictionList = new ArrayList<>(predictionList);

            // New items are marked selected when their product id, compared as text ignoring case,
            // matches a snapshot item that is still selected.
            for (int i = 0; i < this.predictionList.size(); i++) {
                // For example, a selected snapshot item with id "P7" marks a new item with id "p7"
                // as selected and sets isSelected, so taps on other rows are refused.
                for (int j = 0; j <predictionListOld.size(); j++) {
                    if (predictionListOld.get(j).getIsSelected() && predictionListOld.get(j).getProductId().toString().equalsIgnoreCase(predictionList.get(i).getProductId().toString())) {
                        this.predictionList.get(i).setIsSelected(true);
                        isSelected = true;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_search, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The click handler below captures this position and the item at bind time, so a tap acts
        // on them even if rows have moved since.
        final int adapterPosition = holder.getAdapterPosition();
        final Datum prediction = predictionList.get(adapterPosition);
        // Bind product data
        holder.tvAddress2.setText(prediction.getProductName());
        holder.tvAddress.setText(prediction.getArticleDescription());

        if (predictionList.get(adapterPosition).getIsSelected()){
            holder.checkBox.setChecked(true);
            // Binding a selected row sets the adapter-wide flag again; binding an unselected row
            // leaves it unchanged.
            isSelected = true;
        } else {
            holder.checkBox.setChecked(false);
        }

        // set onClick on item
        holder.llPlaceParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both picking and unpicking are refused while offline.
                if (!Utils.internetCheck(activity)) {
                    Utils.snackBar(activity, activity.getString(R.string.not_connected_to_internet_text));
                    return;
                }
                if (prediction.getIsSelected()) {
                    holder.checkBox.setChecked(false);
                    isSelected = false;
                    // Writes the same object back into its slot, then clears its flag, which also
                    // frees any other row to be picked.
                    predictionList.set(adapterPosition, prediction);
                    predictionList.get(adapterPosition).setIsSelected(false);
                } else {
                    // Only one item may be selected at a time
                    if (isSelected) {
                        // The refused tap leaves the checkbox and the item unchanged.
                        Utils.snackBar(activity, activity.getString(R.string.is_selected_message));
                        return;
                    }
                    holder.checkBox.setChecked(true);
                    predictionList.set(adapterPosition, prediction);
                    isSelected = true;
                    predictionList.get(adapterPosition).setIsSelected(true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return predictionList.size();
    }


    public interface OnItemListener {
        void onAccountSelected(ArrayList<Datum> productNameList);
    }

    /**
     * Collects every selected item into a new list, then hands it to the listener.
     */
    public void getSelectedList() {
        predictionListSelected = new ArrayList<>();
        for (int i = 0; i < predictionList.size(); i++) {
            if (predictionList.get(i).getIsSelected()) {
                predictionListSelected.add(predictionList.get(i));

            }
        }
        // The listener receives an empty list when no item is selected.
        onItemListener.onAccountSelected(predictionListSelected);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView tvAddress;
        private AppCompatTextView tvAddress2;
        private RelativeLayout llPlaceParent;
        private CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            tvAddress2 = itemView.findViewById(R.id.tvAddress2);
            checkBox = itemView.findViewById(R.id.checkbox);
            // The checkbox does not handle taps itself, so it only shows state and the row
            // layout's listener decides the selection.
            checkBox.setClickable(false);
            llPlaceParent = itemView.findViewById(R.id.llPlaceParent);
        }
    }
}
