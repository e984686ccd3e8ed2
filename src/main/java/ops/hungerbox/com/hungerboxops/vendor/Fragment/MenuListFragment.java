package ops.hungerbox.com.hungerboxops.vendor.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.vendor.adapter.MenuListAdapter;
import ops.hungerbox.com.hungerboxops.vendor.model.MenuDetail;
import ops.hungerbox.com.hungerboxops.vendor.util.MenuEnableClickListener;

/**
 * One category page of the menu: its items, each with an on/off switch reported to the listener.
 * Listener and items are plain fields; a page the system recreates falls back to its activity and
 * an empty list until the activity loads the menu again.
 */
public class MenuListFragment extends Fragment {

    private MenuEnableClickListener listener;
    private ArrayList<MenuDetail> menuDetails;

    public static MenuListFragment newInstance(MenuEnableClickListener listener, ArrayList<MenuDetail> menuDetails) {
        MenuListFragment fragment = new MenuListFragment();
        fragment.listener = listener;
        fragment.menuDetails = menuDetails;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_list, container, false);
        RecyclerView rvMenuList = rootView.findViewById(R.id.rv_menu_list);
        if (listener == null) {
            listener = (MenuEnableClickListener) getActivity();
        }
        rvMenuList.setAdapter(new MenuListAdapter(listener, menuDetails != null ? menuDetails : new ArrayList<MenuDetail>()));
        return rootView;
    }
}
