/*
 * Caches the one text view of a navigation drawer entry, for the drawer's adapter to set each
 * item's label.
 */
package ops.hungerbox.com.hungerboxops.adapter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class NavigationDrawerItemViwHolder extends RecyclerView.ViewHolder {
    public TextView tvNavItem;

    public NavigationDrawerItemViwHolder(View itemView) {
        super(itemView);
        tvNavItem = itemView.findViewById(R.id.tv_nav_item_text);

    }
}
