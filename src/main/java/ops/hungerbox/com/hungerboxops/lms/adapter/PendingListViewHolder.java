/*
 * Caches the four text views of one pending leave row, found once when the row is inflated.
 * PendingListAdapter fills them with the type badge, date range and day count, and uses the edit
 * view as the tap target for the withdraw popup.
 */
package ops.hungerbox.com.hungerboxops.lms.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class PendingListViewHolder extends RecyclerView.ViewHolder {

    public TextView tvEditLeave;
    public TextView tvLeaveType, tvDate, tvNoOfDays;

    public PendingListViewHolder(View itemView) {
        super(itemView);
        tvEditLeave = itemView.findViewById(R.id.tv_edit_leave);
        tvLeaveType = itemView.findViewById(R.id.leave_type);
        tvNoOfDays = itemView.findViewById(R.id.tv_no_of_days);
        tvDate = itemView.findViewById(R.id.tv_date);
    }
}
