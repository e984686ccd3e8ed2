/*
 * Caches one attendance row's date, location, in-time, start time and status text views, looked up
 * by id at construction. Adapters write to the public fields when binding.
 */
package ops.hungerbox.com.hungerboxops.adapter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class AttendanceViewItemViewHolderNew extends RecyclerView.ViewHolder {
    public TextView tvDate;
    public TextView tvLocationData;
    public TextView tvInTime;
    public TextView tvStartTime;
    public TextView tvStatus;

    /**
     * A field stays null if its id is absent from the inflated layout.
     */
    public AttendanceViewItemViewHolderNew(View view) {
        super(view);
        tvDate = view.findViewById(R.id.tv_date);
        tvLocationData = view.findViewById(R.id.tv_location_data);
        tvInTime = view.findViewById(R.id.tv_in_time);
        tvStartTime = view.findViewById(R.id.tv_start_time);
        tvStatus = view.findViewById(R.id.tv_status);
    }
}
