/*
 * Holds the single text view of a section header row in the vendor list.
 */
package ops.hungerbox.com.hungerboxops.vendor.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class VendorHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView tvVendorHeader;

    public VendorHeaderViewHolder(View itemView) {
        super(itemView);
        tvVendorHeader = itemView.findViewById(R.id.tv_active_vendor);
    }
}
