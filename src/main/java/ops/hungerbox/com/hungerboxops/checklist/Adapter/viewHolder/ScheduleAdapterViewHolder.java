/*
 * Holds one schedule row's views, a title text and a nested RecyclerView for that row's list,
 * found once when the holder is built so that each bind can reuse them.
 */
package ops.hungerbox.com.hungerboxops.checklist.Adapter.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class ScheduleAdapterViewHolder extends RecyclerView.ViewHolder {
    public TextView tvScheduleTitle;
    public RecyclerView gvSchedule;

    public ScheduleAdapterViewHolder(View itemView) {
        super(itemView);
        tvScheduleTitle = itemView.findViewById(R.id.tv_title);
        gvSchedule = itemView.findViewById(R.id.rv_schedule_list);
    }

}
