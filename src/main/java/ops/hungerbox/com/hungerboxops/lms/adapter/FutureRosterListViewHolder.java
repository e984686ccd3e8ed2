/*
 * Caches the views of one roster entry row. These are the detail block with company, location and
 * start time, and the message block with an image and text used for the no-roster and on-leave
 * states.
 */
package ops.hungerbox.com.hungerboxops.lms.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class FutureRosterListViewHolder extends RecyclerView.ViewHolder {

    public TextView tvCompanyName;
    public TextView tvLocationName;
    public TextView tvStartTime;
    /**
     * The adapter shows exactly one of these two blocks per row and hides the other.
     */
    public LinearLayout llLeaveDetail;
    public LinearLayout llOnLeave;
    public TextView tvOnLeave;
    public ImageView ivOnLeave;
    public FutureRosterListViewHolder(View itemView) {
        super(itemView);

        tvCompanyName = itemView.findViewById(R.id.tv_company_name);
        tvLocationName = itemView.findViewById(R.id.tv_location_name);
        tvStartTime = itemView.findViewById(R.id.tv_start_time);
        llLeaveDetail = itemView.findViewById(R.id.ll_leave_detail);
        llOnLeave = itemView.findViewById(R.id.ll_on_leave);
        tvOnLeave = itemView.findViewById(R.id.tv_on_leave);
        ivOnLeave = itemView.findViewById(R.id.iv_leave_image);

    }
}
