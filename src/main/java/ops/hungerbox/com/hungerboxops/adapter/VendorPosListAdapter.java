/*
 * Shows vendor point-of-sale health records in a RecyclerView, one hardware_health_list_item row
 * per record. The constructor sorts the given list in place by VendorPosHealth's natural ordering.
 * Each bind fills the name, version and last-seen text, and sets the status label from the
 * record's colour. updateList only swaps the list reference: it neither sorts nor notifies, so the
 * caller must call a RecyclerView notify method itself.
 */
package ops.hungerbox.com.hungerboxops.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.viewholders.VendorPosItemHolder;
import ops.hungerbox.com.hungerboxops.model.VendorPosHealth;

public class VendorPosListAdapter extends RecyclerView.Adapter<VendorPosItemHolder> {
    LayoutInflater inflater;
    Activity activity;
    private List<VendorPosHealth> posList;

    public void updateList(List<VendorPosHealth> posList) {
        this.posList = posList;
    }

    public VendorPosListAdapter(Activity activity, List<VendorPosHealth> posList) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.posList = posList;
        // This sorts the caller's own list object, so the caller sees the new order too. Lists
        // passed later through updateList are shown in whatever order they arrive.
        Collections.sort(posList);
    }

    @Override
    public VendorPosItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VendorPosItemHolder(inflater.inflate(R.layout.hardware_health_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VendorPosItemHolder holder, int position){
        VendorPosHealth vendorPosHealth = posList.get(position);
        holder.tvVendorName.setText(vendorPosHealth.getVendorName());
        holder.tvVersion.setText(vendorPosHealth.getVersion());
        // Plain string concatenation, so a null login time shows as "Last seen null".
        holder.tvLastLoginTime.setText("Last seen "+ vendorPosHealth.getLastLoginAt());
        // Only a colour equal to "red", ignoring case, counts as inactive, and every other value
        // shows Active; a null colour throws NullPointerException here. Both branches set the
        // background and the text because holders are recycled and would otherwise keep an earlier
        // row's state.
        if(vendorPosHealth.getColour().equalsIgnoreCase("red")){
            holder.tvStatus.setBackgroundResource(R.drawable.red_button_back);
            holder.tvStatus.setText("InActive");

        }else {
            holder.tvStatus.setBackgroundResource(R.drawable.primary_button_back);
            holder.tvStatus.setText("Active");
        }
    }

    @Override
    public int getItemCount() {
        return posList.size();
    }

}
