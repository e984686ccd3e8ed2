/*
 * Shows attendance history rows with a date, a check-in time, a start time, company and location
 * text, and a status badge. When a check-in time is recorded, the badge reads "On Time" or "Late".
 * When none is recorded, it reads "On Leave" or "Absent", depending on the leave flag. updateList
 * only replaces the list reference, so the caller must trigger the redraw.
 */
package ops.hungerbox.com.hungerboxops.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.viewholders.AttendanceViewItemViewHolderNew;
import ops.hungerbox.com.hungerboxops.model.Attendance;
import ops.hungerbox.com.hungerboxops.util.DateTimeUtil;

public class AttendanceViewListAdapter extends RecyclerView.Adapter<AttendanceViewItemViewHolderNew>{

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Attendance> attendances;

    public AttendanceViewListAdapter(Activity activity, ArrayList<Attendance> attendances) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.attendances = attendances;
    }

    @Override
    public AttendanceViewItemViewHolderNew onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.attendance_history_view,parent,false);
        return new AttendanceViewItemViewHolderNew(view);
    }

    @Override
    public void onBindViewHolder(AttendanceViewItemViewHolderNew holder, int position) {
        final Attendance attendance = attendances.get(position);
        // A non-zero attendance time means the person checked in. Zero takes the leave/absent
        // branch.
        if(attendance.getAttendanceTime() != 0L) {
            // The date always comes from the start time, so both branches show the shift's date
            // even when there was no check-in.
            holder.tvDate.setText(DateTimeUtil.getDateStringFor(attendance.getStartTime()));
            // Splitting on "," keeps only the text before the first comma of the formatted time. A
            // string with no comma is kept whole.
            holder.tvInTime.setText(DateTimeUtil.getTimeStringFor(attendance.getAttendanceTime()).split(",")[0]);
            holder.tvStartTime.setText(DateTimeUtil.getTimeStringFor(attendance.getStartTime()).split(",")[0]);
            holder.tvLocationData.setText(attendance.getCompanyName()+"\n"+attendance.getLocationName());
            // As in the other attendance list, a check-in exactly at the start time counts as on
            // time.
            if (attendance.getAttendanceTime() <= attendance.getStartTime()) {
                holder.tvStatus.setBackgroundResource(R.drawable.green_background);
                holder.tvStatus.setText("On Time");
                holder.tvStatus.setTextColor(activity.getResources().getColor(R.color.white));            }
            else {
                holder.tvStatus.setBackgroundResource(R.drawable.orange_background);
                holder.tvStatus.setText("Late");
                holder.tvStatus.setTextColor(activity.getResources().getColor(R.color.white));
            }
        }
        else {
            holder.tvDate.setText(DateTimeUtil.getDateStringFor(attendance.getStartTime()));
            // "-" stands in for the check-in time because none was recorded.
            holder.tvInTime.setText("-");
            holder.tvStartTime.setText(DateTimeUtil.getTimeStringFor(attendance.getStartTime()).split(",")[0]);
            holder.tvLocationData.setText(attendance.getCompanyName()+"\n"+attendance.getLocationName());
            // Only a leave flag of exactly 1 gives "On Leave". Every other value, including 0,
            // shows "Absent".
            if(attendance.getOnLeave() == 1){
                // This status uses a plain colour instead of a drawable background, unlike the
                // other three.
                holder.tvStatus.setBackgroundColor(activity.getResources().getColor(R.color.yellow));
                holder.tvStatus.setTextColor(activity.getResources().getColor(R.color.white));
                holder.tvStatus.setText("On Leave");
            }
            else {
                holder.tvStatus.setBackgroundResource(R.drawable.red_background);
                holder.tvStatus.setTextColor(activity.getResources().getColor(R.color.white));
                holder.tvStatus.setText("Absent");
            }
        }
    }


    @Override
    public int getItemCount() {
        return attendances.size();
    }

    /**
     * No notify call is made here. Rows change only after the caller notifies the adapter.
     */
    public void updateList(ArrayList<Attendance> attendances) {
        this.attendances = attendances;
    }
}
