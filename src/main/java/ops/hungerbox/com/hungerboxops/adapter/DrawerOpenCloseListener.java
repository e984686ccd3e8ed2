/*
 * Callback contract for asking the implementer to open or close a drawer.
 */
package ops.hungerbox.com.hungerboxops.adapter;

public interface DrawerOpenCloseListener {
    void openDrawer();
    void closeDrawer();
}
