package ops.hungerbox.com.hungerboxops.vendor.util;

/**
 * Callback for a menu enable button click.
 */
public interface MenuEnableClickListener {

    /**
     * Receives neglectIndex and the button's checked state.
     */
    void onButtonEnableClick(int neglectIndex, boolean isChecked);

}
