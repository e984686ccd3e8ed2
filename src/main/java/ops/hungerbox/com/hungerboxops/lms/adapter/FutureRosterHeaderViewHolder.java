/*
 * Holds the date header row of the future roster list, caching its single text view so the adapter
 * can bind a header string directly.
 */
package ops.hungerbox.com.hungerboxops.lms.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class FutureRosterHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView tvHeader;

    public FutureRosterHeaderViewHolder(View itemView) {
        super(itemView);
        tvHeader = itemView.findViewById(R.id.tv_roster_date);
    }

}
