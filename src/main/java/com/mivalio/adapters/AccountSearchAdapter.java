/*
 * Lists accounts in a RecyclerView, one row per entry showing the account name, and reports a
 * tapped row to a listener. The listener must also be an Activity, because the constructor casts
 * it to one for the connectivity check and messages. A tap without a connection only shows a
 * message; otherwise the list is emptied and the tapped account goes to onAccountSelected.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.models.VendorTemplate.AccountName.Datum;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

public class AccountSearchAdapter extends RecyclerView.Adapter<AccountSearchAdapter.ViewHolder> {

    private OnItemListener onItemListener;
    private Activity activity;
    private ArrayList<Datum> predictionList;

    public AccountSearchAdapter(OnItemListener onItemListener, ArrayList<Datum> predictionList) {
        // Null becomes an empty list; a non-null list is kept as given, without the copy that
        // refreshAdapterDataSet makes.
        this.predictionList = predictionList == null ? new ArrayList<>() : predictionList;
        this.onItemListener = onItemListener;
        // The cast throws ClassCastException when the listener is not an Activity.
        this.activity = (Activity) onItemListener;
    }

    /**
     * A non-null list is shown as a copy, so the caller's list is left as it is. Null swaps in a
     * new empty list instead.
     */
    public void refreshAdapterDataSet(ArrayList<Datum> predictionList) {
        if (predictionList == null) {
            this.predictionList = new ArrayList<>();
        } else {
            this.predictionList = new ArrayList<>(predictionList);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_search_new, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final int adapterPosition = holder.getAdapterPosition();
        final Datum prediction = predictionList.get(adapterPosition);
        holder.tvAddress.setText(prediction.getAccountName());
        holder.tvAddress.setText(prediction.getAccountName());
        // The description line is always blank for accounts.
        holder.tvAddressDescription.setText("");



        holder.llPlaceParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.internetCheck(activity)) {
                    Utils.snackBar(activity, activity.getString(R.string.not_connected_to_internet_text));
                    return;
                }

                // Emptying the list before calling the listener makes the rows vanish as soon as
                // an account is picked.
                refreshAdapterDataSet(null);
                onItemListener.onAccountSelected(prediction);
            }
        });
    }

    public interface OnItemListener {
        /**
         * Receives the Datum bound to the tapped row.
         */
        void onAccountSelected(Datum prediction);
    }

    @Override
    public int getItemCount() {
        return predictionList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView tvAddress, tvAddress2, tvAddressDescription;
        private LinearLayout llPlaceParent;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(com.optiserve.customer.R.id.tvAddress);
            tvAddress2 = itemView.findViewById(R.id.tvAddress2);
            tvAddressDescription = itemView.findViewById(R.id.tvAddressDescription);
            llPlaceParent = itemView.findViewById(R.id.llPlaceParent);
        }
    }
}
