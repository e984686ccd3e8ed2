/*
 * Builds the navigation drawer's menu from a fixed set of fourteen labelled items. It drops the
 * recharge item, or the two cash items, when the matching permission stored in shared preferences
 * is 0. Tapping an item first asks DrawerOpenCloseListener to close the drawer, then navigateTo
 * matches the item's label to the activity to open, or shows the logout popup. Confirming logout
 * stops the alarm, requests the server logout, clears all shared preferences and restarts at
 * LoginActivity in a fresh task. The item list is filled once in the constructor, so permission
 * changes made later take effect only in a new adapter.
 */
package ops.hungerbox.com.hungerboxops.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.activity.AttendanceViewActivity;
import ops.hungerbox.com.hungerboxops.activity.CmsInitiatePaymentActivity;
import ops.hungerbox.com.hungerboxops.activity.DashboardActivity;
import ops.hungerbox.com.hungerboxops.activity.HardwareHealthActivity;
import ops.hungerbox.com.hungerboxops.activity.LoginActivity;
import ops.hungerbox.com.hungerboxops.activity.PaymentsActivity;
import ops.hungerbox.com.hungerboxops.activity.ProfileActivity;
import ops.hungerbox.com.hungerboxops.activity.TakeCollectionActivity;
import ops.hungerbox.com.hungerboxops.activity.UTCCardMappingActivity;
import ops.hungerbox.com.hungerboxops.activity.UploadChallanActivity;
import ops.hungerbox.com.hungerboxops.adapter.viewholders.NavigationDrawerItemViwHolder;
import ops.hungerbox.com.hungerboxops.checklist.activity.CheckListActivity;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.lms.activity.FutureRosterActivity;
import ops.hungerbox.com.hungerboxops.lms.activity.LeaveApplicationActivity;
import ops.hungerbox.com.hungerboxops.model.NavigationItem;
import ops.hungerbox.com.hungerboxops.util.AppUtil;
import ops.hungerbox.com.hungerboxops.vendor.activity.VendorViewActivity;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationDrawerItemViwHolder> {

    /**
     * Filled once by populateNavigationDrawer, and its order is the drawer's order.
     */
    ArrayList<NavigationItem> navigationItems = new ArrayList<>();
    Activity activity;
    DrawerOpenCloseListener drawerOpenCloseListener;
    LayoutInflater layoutInflater;
    boolean locationReady;
    double userLatitude;
    double userLongitude;

    public NavigationAdapter(Activity activity, DrawerOpenCloseListener drawerOpenCloseListener) {
        this.activity = activity;
        this.drawerOpenCloseListener = drawerOpenCloseListener;
        this.layoutInflater = LayoutInflater.from(activity);
        populateNavigationDrawer();

    }

    private void populateNavigationDrawer() {
        // can_recharge and allow_cash_collection default to 0 when absent, which hides the items
        // they guard.
        SharedPreferences prefs = activity.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        int rechargePermission = prefs.getInt("can_recharge", 0);
        int cashcollectionPermission = prefs.getInt("allow_cash_collection", 0);
        // 14 matches cases 0 to 13 in getNavigationItemModel. A larger bound would add "testing
        // Menu" placeholder items.
        for (int i = 0; i < 14; i++) {
            // & binds tighter than ||, so each clause pairs an index with its permission: index 3
            // is dropped when can_recharge is 0, and indexes 5 and 6 when allow_cash_collection is
            // 0. With both 0, 14 - 3 = 11 items remain.
            if (!((i==3 && rechargePermission==0) || i == 5 & cashcollectionPermission==0 || i == 6 & cashcollectionPermission==0)) {
                navigationItems.add(getNavigationItemModel(i));
            }
        }
    }

    @NonNull
    @Override
    public NavigationDrawerItemViwHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new NavigationDrawerItemViwHolder(layoutInflater.inflate(R.layout.navigation_drawer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NavigationDrawerItemViwHolder holder, int position) {

        NavigationItem navigationItem = navigationItems.get(position);
        holder.tvNavItem.setText(navigationItem.getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer closes before navigating, including for Logout, whose popup then
                // shows over the closed drawer.
                drawerOpenCloseListener.closeDrawer();
                navigateTo(navigationItem);
            }
        });

    }

    private void navigateTo(NavigationItem navigationItem) {
        Intent openAnyActivity = null;
        // Dispatch is by label, so these strings must match getNavigationItemModel exactly. A
        // label with no case does nothing.
        switch (navigationItem.getText()) {
            case "Home":
                openAnyActivity = new Intent(activity, HardwareHealthActivity.class);
                // Home clears the task and starts HardwareHealthActivity as its new root, so Back
                // does not return to the screen it was opened from. Every other item that opens an
                // activity stacks it on the current one.
                openAnyActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            case "Attendance":
                openAnyActivity = new Intent(activity, DashboardActivity.class);
                break;
            case "User registration":
                openAnyActivity = new Intent(activity, UTCCardMappingActivity.class);
                break;
            case "Cash Transfer":
                openAnyActivity = new Intent(activity, TakeCollectionActivity.class);
                break;
            case "Upload Challan":
                openAnyActivity = new Intent(activity, UploadChallanActivity.class);
                break;
            case "Employee Recharge":
                openAnyActivity = new Intent(activity, PaymentsActivity.class);
                break;
            case "Initiate CMS Pickup":
                openAnyActivity = new Intent(activity, CmsInitiatePaymentActivity.class);
                break;
            case "Vendor Control":
                openAnyActivity = new Intent(activity, VendorViewActivity.class);
                break;
            case "Leave Application":
                openAnyActivity = new Intent(activity, LeaveApplicationActivity.class);
                break;
            case "Future Roster":
                openAnyActivity = new Intent(activity, FutureRosterActivity.class);
                break;
            case "View Attendance":
                openAnyActivity = new Intent(activity, AttendanceViewActivity.class);
                break;
            case "Logout":
                // Logout leaves openAnyActivity null, so nothing is started below, and the popup
                // handles the rest.
                showLogoutPopUp(activity);
                break;
            case "Checklist":
                openAnyActivity = new Intent(activity, CheckListActivity.class);
                break;
            case "My Account":
                openAnyActivity = new Intent(activity, ProfileActivity.class);
                break;
        }

        if (openAnyActivity != null) {
            activity.startActivity(openAnyActivity);
        }

        switch (navigationItem.getText()) {
            case "Home":
        }


    }

    @Override
    public int getItemCount() {
        return navigationItems.size();
    }

    /**
     * Maps an index to an item whose id is the index, not its position in the drawer. With
     * recharge hidden, ids run 0, 1, 2, 4, ... while positions run 0, 1, 2, 3. Indexes beyond 13
     * yield testing Menu labels, which navigateTo ignores.
     */
    public NavigationItem getNavigationItemModel(int potition) {

        switch (potition) {
            case 0:
                return new NavigationItem().setId(potition).setText("Home");
            case 1:
                return new NavigationItem().setId(potition).setText("Attendance");
            case 2:
                return new NavigationItem().setId(potition).setText("User registration");
            case 3:
                return new NavigationItem().setId(potition).setText("Employee Recharge");
            case 4:
                return new NavigationItem().setId(potition).setText("Cash Transfer");
            case 5:
                return new NavigationItem().setId(potition).setText("Upload Challan");
            case 6:
                return new NavigationItem().setId(potition).setText("Initiate CMS Pickup");
            case 7:
                return new NavigationItem().setId(potition).setText("Vendor Control");
            case 8:
                return new NavigationItem().setId(potition).setText("View Attendance");
            case 9:
                return new NavigationItem().setId(potition).setText("Leave Application");
            case 10:
                return new NavigationItem().setId(potition).setText("Future Roster");
            case 11:
                return new NavigationItem().setId(potition).setText("Checklist");
            case 12:
                return new NavigationItem().setId(potition).setText("My Account");
            case 13:
                return new NavigationItem().setId(potition).setText("Logout");
            default:
                return new NavigationItem().setId(potition).setText("testing Menu" + potition);
        }
    }


    /**
     * activity must be a FragmentActivity, since it is cast to one to show the popup. commit()
     * throws IllegalStateException if the activity has already saved its state.
     */
    public void showLogoutPopUp(final Activity activity) {
        GenericPopUpFragment fragment = GenericPopUpFragment.newInstance(
                "Are you sure you want to Logout?",
                "Yes",
                new GenericPopUpFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onPositiveInteraction() {
                        // The alarm is stopped and the server logout requested before the local
                        // session data is cleared.
                        AppUtil.stopAlarm(activity.getApplicationContext());
                        AppUtil.doLogoutServer(activity.getApplicationContext());
                        SharedPreferences.Editor editor = activity.getSharedPreferences("share_pref", Context.MODE_PRIVATE).edit();
                        // clear() empties every key, so user_token goes with the rest, and the
                        // in-memory store is already empty when LoginActivity starts.
                        editor.remove("user_token");
                        editor.clear();
                        editor.apply();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Together these flags start LoginActivity as the root of a new task and
                        // remove the existing activities, so Back cannot return to them.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onNegativeInteraction() {
                    }
                });
        fragment.setCancelable(true);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "logout").commit();
    }
}
