/*
 * Holds the views of one attendance row, found once by id when the holder is built. Binding code
 * then writes to the public fields directly, with no lookup on each bind. The fields are name,
 * company, times, location, on-time tag, the card and the attendance container.
 */
package ops.hungerbox.com.hungerboxops.adapter.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class AttendanceItemViewHolder extends RecyclerView.ViewHolder {
    public TextView tvName;
    public TextView tvCompany;
    public TextView tvTime;
    public TextView tvStartTime;
    public TextView tvLocation;
    public TextView tvTimeTag;
    public CardView cardView;
    public LinearLayout llAttendance;

    /**
     * The passed view must be inflated from a layout that has these ids. A missing id leaves its
     * field null, and that fails only later, when the field is used.
     */
    public AttendanceItemViewHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_username);
        tvCompany = itemView.findViewById(R.id.tv_company);
        tvTime = itemView.findViewById(R.id.tv_time);
        tvStartTime = itemView.findViewById(R.id.tv_start_time);
        tvLocation = itemView.findViewById(R.id.tv_location);
        tvTimeTag = itemView.findViewById(R.id.tv_on_time_tag);
        cardView = itemView.findViewById(R.id.cv_attendence);
        llAttendance = itemView.findViewById(R.id.ll_attendance);

    }
}
