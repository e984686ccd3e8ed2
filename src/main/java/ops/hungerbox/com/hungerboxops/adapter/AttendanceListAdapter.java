/*
 * Shows attendance records in a RecyclerView with one row per record, each marked "On Time" or
 * "Late" by comparing the check-in time with the start time. The constructor keeps the caller's
 * list itself rather than a copy, and reverses it in place before any row is bound. updateList
 * swaps in a new list and sorts it, but it calls no notify method, so the caller must refresh the
 * view afterwards.
 */
package ops.hungerbox.com.hungerboxops.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.viewholders.AttendanceItemViewHolder;
import ops.hungerbox.com.hungerboxops.model.Attendance;
import ops.hungerbox.com.hungerboxops.model.Location;
import ops.hungerbox.com.hungerboxops.util.DateTimeUtil;

public class AttendanceListAdapter extends RecyclerView.Adapter<AttendanceItemViewHolder> {

    Activity activity;
    LayoutInflater inflater;

    Map<Long,Location> locationMap;
    private List<Attendance> attendanceList;

    public AttendanceListAdapter(Activity activity, List<Attendance> searchedAttendance, Map<Long,Location> locationMap){
        this.activity = activity;
        this.inflater = LayoutInflater.from (activity);
        this.attendanceList = searchedAttendance;
        this.locationMap = locationMap;
        // The reversal changes the caller's own list, so the caller and the adapter both see it in
        // the new order: [a, b, c] becomes [c, b, a].
        Collections.reverse(searchedAttendance);
    }



    @Override
    public AttendanceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate (R.layout.attendance_list_item,parent,false);
        return new AttendanceItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttendanceItemViewHolder holder, final int position) {
        final Attendance attendance = attendanceList.get(position);

        // A zero attendance time means no check-in was recorded, and the whole row is hidden with
        // GONE instead of being shown blank.
        if(attendance.getAttendanceTime() != 0L) {
            holder.llAttendance.setVisibility(View.VISIBLE);
            holder.tvName.setText(attendance.getUsername());
            holder.tvTime.setText(DateTimeUtil.getTimeStringFor24(attendance.getAttendanceTime()));
            holder.tvStartTime.setText(DateTimeUtil.getTimeStringFor24(attendance.getStartTime()));
            // Equal times count as on time. With a start time of 09:00, a check-in at 09:00 gives
            // "On Time" and a check-in at 09:01 gives "Late".
            if(attendance.getAttendanceTime() <= attendance.getStartTime()) {
                holder.tvTimeTag.setBackgroundResource(R.drawable.green_background);
                holder.tvTimeTag.setText("On Time");
                holder.tvTimeTag.setTextColor(activity.getResources().getColor(R.color.white));            }
            else {
                holder.tvTimeTag.setBackgroundResource(R.drawable.orange_background);
                holder.tvTimeTag.setText("Late");
                holder.tvTimeTag.setTextColor(activity.getResources().getColor(R.color.white));            }
        }
        else {
            holder.llAttendance.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return attendanceList.size();
    }


    public void updateList(List<Attendance> attendanceList){
        this.attendanceList = attendanceList;
        // The list is sorted in place using Attendance's own ordering, so the caller's list is
        // reordered too.
        Collections.sort(attendanceList);
    }
}
