/*
 * Holds the views of one vendor row: name, switch, its coloured container and the clickable card.
 */
package ops.hungerbox.com.hungerboxops.vendor.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class VendorListViewHolder extends RecyclerView.ViewHolder {

    public TextView tvVendorName;
    public SwitchCompat swActive;
    public RelativeLayout rlSwitchContainer;
    public CardView cvVendorDetail;

    /**
     * Each id must exist in the vendor row layout, or the matching field stays null.
     */
    public VendorListViewHolder(View itemView) {
        super(itemView);
        tvVendorName = itemView.findViewById(R.id.tv_vendor_name);
        swActive = itemView.findViewById(R.id.sw_active);
        rlSwitchContainer = itemView.findViewById(R.id.rl_switch_container);
        cvVendorDetail = itemView.findViewById(R.id.cv_vendor_detail);
    }
}
