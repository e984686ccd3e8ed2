/*
 * Caches the views of one vendor POS health row. VendorPosListAdapter fills only the name, last
 * login, version and status fields on each bind. rlContainer and cvContainer are looked up here
 * but not touched by that adapter.
 */
package ops.hungerbox.com.hungerboxops.adapter.viewholders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class VendorPosItemHolder extends RecyclerView.ViewHolder {
    public TextView tvVendorName;
    public TextView tvLastLoginTime;
    public TextView tvVersion;
    public RelativeLayout rlContainer;
    public CardView cvContainer;
    public TextView tvStatus;

    /**
     * All six ids must exist in hardware_health_list_item, which that adapter inflates. Otherwise
     * the matching field is null and binding fails.
     */
    public VendorPosItemHolder(View itemView) {
        super(itemView);
        tvVendorName = itemView.findViewById(R.id.tv_vendor_name);
        tvLastLoginTime = itemView.findViewById(R.id.tv_last_login_time);
        tvVersion = itemView.findViewById(R.id.tv_version);
        rlContainer = itemView.findViewById(R.id.rl_container);
        cvContainer = itemView.findViewById(R.id.cv_container);
        tvStatus = itemView.findViewById(R.id.tv_status);

    }
}
