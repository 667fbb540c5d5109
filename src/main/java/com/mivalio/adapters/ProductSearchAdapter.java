/*
 * Shows products with a checkbox each and tracks which ones are picked during a search session.
 * Tapping a row flips that Datum's selected flag and adds it to, or removes it from, the session
 * list; unticking also drops it from the snapshot of earlier picks. getSelectedList adds the
 * remaining snapshot to the session list and passes the result to the listener. Row taps need a
 * connection, and the listener must be an Activity.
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

/**
 * Multi-select product list. predictionListOld is a snapshot of the list first shown (the one given
 * to the constructor), meaning picks made earlier. predictionListSelected holds items ticked in
 * this session. getSelectedList merges the two.
 */
public class ProductSearchAdapter extends RecyclerView.Adapter<ProductSearchAdapter.ViewHolder> {

    private OnItemListener onItemListener;
    private Activity activity;
    private ArrayList<Datum> predictionList;
    private ArrayList<Datum> predictionListOld;
    private ArrayList<Datum> predictionListSelected = new ArrayList<>();

    public ProductSearchAdapter(OnItemListener onItemListener, ArrayList<Datum> predictionList) {
        this.predictionList = predictionList == null ? new ArrayList<>() : predictionList;
        // The snapshot is a separate list, so replacing predictionList leaves it intact, though
        // both share the same Datum objects.
        this.predictionListOld = new ArrayList<>(this.predictionList);
        this.onItemListener = onItemListener;
        this.activity = (Activity) onItemListener;
    }



    /**
     * Each refresh shows a copy of the given list and ticks items whose product id matches a
     * snapshot entry, comparing id strings case-insensitively. Example: snapshot ids {"12","40"}
     * and new ids "40","55" tick only "40". Null shows an empty list and leaves the snapshot alone.
     */
    public void refreshAdapterDataSet(ArrayList<Datum> predictionList) {
        if (predictionList == null) {
            this.predictionList = new ArrayList<>();
        } else {
            if (predictionListOld==null) {
                predictionListOld = new ArrayList<>();
                predictionListOld.addAll(this.predictionList);
            }
            this.predictionList = new ArrayList<>(predictionList);
            // This only ticks items and never unticks them, so a Datum already flagged selected
            // stays selected.
            for(int i=0;i<this.predictionList.size();i++)
                for(int j=0;j<predictionListOld.size();j++)
                    if(predictionListOld.get(j).getProductId().toString().equalsIgnoreCase(predictionList.get(i).getProductId().toString())){
                        this.predictionList.get(i).setIsSelected(true);
                    }


        }
                notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_search, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final int adapterPosition = holder.getAdapterPosition();
        final Datum prediction = predictionList.get(adapterPosition);
        holder.tvAddress2.setText(prediction.getProductName());
        holder.tvAddress.setText(prediction.getArticleDescription());

        // The checkbox is reset from the flag on every bind because row views are recycled.
        if(predictionList.get(adapterPosition).getIsSelected()){
            holder.checkBox.setChecked(true);
        }
        else{
            holder.checkBox.setChecked(false);
        }

        holder.llPlaceParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.internetCheck(activity)) {
                    Utils.snackBar(activity, activity.getString(R.string.not_connected_to_internet_text));
                    return;
                }

                if(prediction.getIsSelected()){
                    holder.checkBox.setChecked(false);
                    predictionList.set(adapterPosition,prediction);
                    // remove matches by equals; the id loop below also drops a snapshot entry with
                    // the same product id that is a different object, as happens after a refresh.
                    predictionListSelected.remove(predictionList.get(adapterPosition));
                    predictionListOld.remove(predictionList.get(adapterPosition));
                    for(int j=0;j<predictionListOld.size();j++)
                        if(predictionListOld.get(j).getProductId().toString().equalsIgnoreCase(predictionList.get(adapterPosition).getProductId().toString())){
                            predictionListOld.remove(j);
                            // Only the first entry with a matching id is removed.
                            break;
                        }
                    predictionList.get(adapterPosition).setIsSelected(false);
                }
                else{
                    holder.checkBox.setChecked(true);
                    predictionList.set(adapterPosition,prediction);
                    // Ticking adds to the session list only; the snapshot is left unchanged.
                    predictionListSelected.add(predictionList.get(adapterPosition));
                    predictionList.get(adapterPosition).setIsSelected(true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return predictionList.size();
    }


    /**
     * Empties the session list but keeps the snapshot.
     */
    public void removeSelectedItem(){
        predictionListSelected.clear();
    }

    /**
     * Returns nothing; it appends the snapshot to the session list and calls the listener, so a
     * second call without removeSelectedItem appends the snapshot again.
     */
    public void getSelectedList(){
        predictionListSelected.addAll(predictionListOld);
        onItemListener.onAccountSelected(predictionListSelected);
    }

    public interface OnItemListener {
        void onAccountSelected(ArrayList<Datum> prediction);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView tvAddress, tvAddress2;
        private RelativeLayout llPlaceParent;
        private CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(com.optiserve.customer.R.id.tvAddress);
            tvAddress2 = itemView.findViewById(R.id.tvAddress2);
            checkBox = itemView.findViewById(R.id.checkbox);
            // The checkbox ignores direct taps; the row's click listener toggles it instead.
            checkBox.setClickable(false);
            llPlaceParent = itemView.findViewById(R.id.llPlaceParent);
        }
    }
}
