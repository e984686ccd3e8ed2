package ops.hungerbox.com.hungerboxops.vendor.util;

/**
 * Callback for a menu enable button click.
 */
public interface MenuEnableClickListener {

    /**
     * Receives the menu item's id and the button's checked state.
     */
    void onButtonEnableClick(int menuId, boolean isChecked);

}
