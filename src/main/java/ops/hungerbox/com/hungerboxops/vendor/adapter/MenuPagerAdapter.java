/*
 * Supplies a ViewPager with one MenuListFragment tab per menu category. Each tab's title is the
 * category name at that position, and its items are the list stored under that name in the map.
 * updateMenuList swaps in new data, and getItemPosition forces every page to be rebuilt from it.
 */
package ops.hungerbox.com.hungerboxops.vendor.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import ops.hungerbox.com.hungerboxops.vendor.Fragment.MenuListFragment;
import ops.hungerbox.com.hungerboxops.vendor.model.MenuDetail;
import ops.hungerbox.com.hungerboxops.vendor.util.MenuEnableClickListener;

public class MenuPagerAdapter extends FragmentStatePagerAdapter{

    private MenuEnableClickListener listener;
    private HashMap<String, ArrayList<MenuDetail>> hashMap;
    private FragmentManager fm;
    private ArrayList<String> categoryList;



    public MenuPagerAdapter(MenuEnableClickListener listener, ArrayList<String> categoryList,FragmentManager fm, HashMap<String, ArrayList<MenuDetail>> menuHashMap) {
        super(fm);
        this.listener=listener;
        this.fm = fm;
        hashMap = menuHashMap;
        this.categoryList=categoryList;
    }

    @Override
    public Fragment getItem(int position) {

        // The category name at the position is the map key; a name that is not in the map passes
        // null to the fragment.
        return MenuListFragment.newInstance(listener,hashMap.get(categoryList.get(position)));
    }

    @Override
    public int getCount() {
        // The count comes from the map but titles and keys come from categoryList, so both must
        // have the same size, or positions past the list's end throw IndexOutOfBoundsException.
        return hashMap.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return (categoryList.get(position));
    }

    /**
     * Call this method if you wish to notify the adapter that the categories
     * and their menu items have changed.
     */
    public void updateMenuList(ArrayList<String> categoryList, HashMap<String, ArrayList<MenuDetail>> menuHashMap) {
        this.hashMap = menuHashMap;
        this.categoryList =  categoryList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every existing fragment as stale, so notifyDataSetChanged in
        // updateMenuList recreates all pages with the new lists instead of keeping old ones.
        return POSITION_NONE;
    }

    public interface onMenuItemAdapterClickListener {

        void onMenuAdapterClick(int menuId, boolean isChecked);
    }
}
