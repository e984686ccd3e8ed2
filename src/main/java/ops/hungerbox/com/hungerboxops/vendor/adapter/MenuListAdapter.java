/*
 * Shows one category's menu items in a RecyclerView, one row per MenuDetail, with name, rupee
 * price, a veg or non-veg icon and an active switch. onCreateViewHolder inflates the row into a
 * MenuListViewAdapter holder, and onBindViewHolder fills it from the list. Each switch flip is
 * reported to the MenuEnableClickListener with that item's menu id and new state.
 */
package ops.hungerbox.com.hungerboxops.vendor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.vendor.model.MenuDetail;
import ops.hungerbox.com.hungerboxops.vendor.util.MenuEnableClickListener;

public class MenuListAdapter extends RecyclerView.Adapter<MenuListViewAdapter> {

    private LayoutInflater inflater;
    private ArrayList<MenuDetail> menuDetails;
    private MenuEnableClickListener listener;

    public MenuListAdapter(MenuEnableClickListener listener, ArrayList<MenuDetail> menuDetails) {
        this.listener = listener;
        this.menuDetails = menuDetails;
        // The listener must also be an Activity, because it is cast to one to get the inflater;
        // any other implementation throws ClassCastException here.
        inflater = LayoutInflater.from((Activity) listener);
    }

    @Override
    public MenuListViewAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuListViewAdapter(inflater.inflate(R.layout.menu_list_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuListViewAdapter holder, int position) {

        final MenuDetail menuDetail = menuDetails.get(position);
        holder.tvMenuItemName.setText(menuDetail.getName());
        // Adds the rupee sign and a space before the price, so a price of 120 shows as "₹ 120".
        holder.tvMenuItemPrice.setText("\u20B9" + " " + menuDetail.getPrice());

        // Only the value 1 counts as veg; 0 or any other value shows the non-veg icon.
        if (menuDetail.getIsVeg() == 1) {
            holder.ivVeg.setImageResource(R.mipmap.veg);
        } else {
            holder.ivVeg.setImageResource(R.mipmap.non_veg);
        }

        // Holders are recycled, so the old listener is removed first; otherwise setChecked would
        // fire it and report the previous row's menu id with this row's status.
        holder.swActive.setOnCheckedChangeListener(null);
        holder.swActive.setChecked(menuDetail.getStatus());

        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (listener != null) {
                    listener.onButtonEnableClick(menuDetail.getMenuId(), isChecked);
                }
            }
        };

        // Attached only after the state is set, so only a user toggle reaches the listener.
        holder.swActive.setOnCheckedChangeListener(onCheckedChangeListener);

    }

    @Override
    public int getItemCount() {
        return menuDetails.size();
    }

    public interface onMenuItemClickListener {

        void menuItemId(int menuId, boolean isChecked);
    }
}
