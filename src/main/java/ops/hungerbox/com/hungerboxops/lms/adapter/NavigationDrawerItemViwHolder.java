/*
 * Holds the single text view of one navigation menu row, looked up once when the row is inflated
 * so binding can set its text without searching the view again.
 */
package ops.hungerbox.com.hungerboxops.lms.adapter;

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
