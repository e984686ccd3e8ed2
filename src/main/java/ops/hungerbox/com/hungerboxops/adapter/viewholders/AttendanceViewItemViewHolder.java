/*
 * Caches one attendance entry's time, start time, location, on-time tag, time title and card. It
 * has no name or company fields, so it suits rows tied to a single person's attendance. Adapters
 * fill the public fields directly.
 */
package ops.hungerbox.com.hungerboxops.adapter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class AttendanceViewItemViewHolder extends RecyclerView.ViewHolder {
    public TextView tvTime;
    public TextView tvStartTime;
    public TextView tvLocation;
    public TextView tvTimeTag;
    public CardView cardView;
    public TextView tvTimeTitle;

    public AttendanceViewItemViewHolder(View itemView) {
        super(itemView);
        tvTime = itemView.findViewById(R.id.tv_time);
        tvStartTime = itemView.findViewById(R.id.tv_start_time);
        tvLocation = itemView.findViewById(R.id.tv_location);
        tvTimeTag = itemView.findViewById(R.id.tv_on_time_tag);
        cardView = itemView.findViewById(R.id.cv_attendence);
        // Any id missing from the inflated layout leaves its field null.
        tvTimeTitle=itemView.findViewById(R.id.tv_time_title);

    }
}
