/*
 * Holds the four views of one menu row, looked up once in the constructor so that MenuListAdapter
 * can set them on each bind without searching again.
 */
package ops.hungerbox.com.hungerboxops.vendor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class MenuListViewAdapter extends RecyclerView.ViewHolder {

    public TextView tvMenuItemName;
    public SwitchCompat swActive;
    public TextView tvMenuItemPrice;
    public ImageView ivVeg;

    /**
     * The views must exist in the inflated row layout, or these fields stay null and binding
     * fails.
     */
    public MenuListViewAdapter(View itemView) {
        super(itemView);
        ivVeg = itemView.findViewById(R.id.iv_food_type);
        tvMenuItemName = itemView.findViewById(R.id.tv_menu_item_name);
        tvMenuItemPrice = itemView.findViewById(R.id.tv_menu_item_price);
        swActive = itemView.findViewById(R.id.sw_active);
    }
}
