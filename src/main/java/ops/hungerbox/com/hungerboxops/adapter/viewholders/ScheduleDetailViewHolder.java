/*
 * Caches a schedule row's name label and a nested GridView. The binding adapter must give that
 * grid its own ListAdapter to show the schedule cells.
 */
package ops.hungerbox.com.hungerboxops.adapter.viewholders;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class ScheduleDetailViewHolder extends RecyclerView.ViewHolder {
    public TextView tvName;
    public GridView gvSchedule;

    public ScheduleDetailViewHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_name);
        gvSchedule = itemView.findViewById(R.id.gv_schedule);
    }
}
