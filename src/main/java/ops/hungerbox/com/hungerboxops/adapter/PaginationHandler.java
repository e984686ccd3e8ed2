/*
 * Callback with one method, for reporting that a list's last item has been reached.
 */
package ops.hungerbox.com.hungerboxops.adapter;

public interface PaginationHandler {
    void onLastItemReached();
}
