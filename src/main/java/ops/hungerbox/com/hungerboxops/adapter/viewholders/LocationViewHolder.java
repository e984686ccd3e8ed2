/*
 * Caches the single checkable text view of one location choice row for an adapter to bind.
 */
package ops.hungerbox.com.hungerboxops.adapter.viewholders;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class LocationViewHolder extends RecyclerView.ViewHolder {
    /**
     * Final, so the view is looked up only once per holder and never reassigned.
     */
    public final CheckedTextView ctvOccasion;

    public LocationViewHolder(View itemView) {
        super(itemView);
        ctvOccasion = itemView.findViewById(R.id.ctv_occasion);
    }
}
