/*
 * Caches one roster row's views: company, location, start and end time, attendance-required text,
 * and the mark-in and mark-out controls. Adapters read the public fields to bind text and attach
 * click handling.
 */
package ops.hungerbox.com.hungerboxops.adapter.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class MultiRosterViewHolder extends RecyclerView.ViewHolder{
    public TextView tvCompany;
    public TextView tvLocation;
    public TextView tvStartTime;
    public TextView tvEndTime;
    public TextView tvAttendanceRequired;
    public ImageView btAttendanceOut;
    public ImageView btMarkIn;
    public TextView tvMarkOut;

    public MultiRosterViewHolder(View itemView) {
        super(itemView);
        tvCompany = itemView.findViewById(R.id.tv_company);
        tvLocation = itemView.findViewById(R.id.tv_location);
        tvStartTime=itemView.findViewById(R.id.tv_start_time);
        tvEndTime=itemView.findViewById(R.id.tv_end_time);
        tvAttendanceRequired=itemView.findViewById(R.id.tv_attendance_required);
        // The outward control and the mark-in control are ImageViews, so tapping them needs click
        // listeners set by the adapter rather than button behaviour.
        btAttendanceOut=itemView.findViewById(R.id.bt_attendance_out);
        // Field names do not match the ids: btMarkIn reads iv_mark_in and tvMarkOut reads
        // tv_mark_attendance_title.
        btMarkIn=itemView.findViewById(R.id.iv_mark_in);
        tvMarkOut = itemView.findViewById(R.id.tv_mark_attendance_title);
    }
}
