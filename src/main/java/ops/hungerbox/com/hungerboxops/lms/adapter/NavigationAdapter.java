/*
 * Fills the navigation drawer with four fixed entries built at construction and routes taps on
 * them. Each tap first closes the drawer through DrawerOpenCloseListener, then navigateTo picks an
 * action by the entry's text. It starts the leave application, future roster or profile screen, or
 * shows a logout confirmation. Confirming logout stops the alarm, logs out on the server, clears
 * every stored preference and restarts at the login screen on a fresh task.
 */
package ops.hungerbox.com.hungerboxops.lms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.activity.LoginActivity;
import ops.hungerbox.com.hungerboxops.activity.ProfileActivity;
import ops.hungerbox.com.hungerboxops.adapter.DrawerOpenCloseListener;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.lms.activity.FutureRosterActivity;
import ops.hungerbox.com.hungerboxops.lms.activity.LeaveApplicationActivity;
import ops.hungerbox.com.hungerboxops.model.NavigationItem;
import ops.hungerbox.com.hungerboxops.util.AppUtil;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationDrawerItemViwHolder> {

    /**
     * Must be a FragmentActivity, because showLogoutPopUp casts it to one to reach the fragment
     * manager.
     */
    Activity activity;
    LayoutInflater layoutInflater;
    DrawerOpenCloseListener drawerOpenCloseListener;

    /**
     * Filled once in the constructor; nothing in this class changes it later.
     */
    ArrayList<NavigationItem> navigationItems = new ArrayList<>();

    public NavigationAdapter(Activity activity, DrawerOpenCloseListener listener) {
        this.activity = activity;
        this.drawerOpenCloseListener = listener;
        this.layoutInflater = LayoutInflater.from(activity);

        populateNavigationDrawer();
    }

    private void populateNavigationDrawer() {

        // Four matches the number of named cases in getnavigationItemModel, and each id equals its
        // index.
        for (int i = 0; i < 4; i++) {
            navigationItems.add(getnavigationItemModel(i));
        }

    }

    @Override
    public NavigationDrawerItemViwHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.navigation_drawer_item, parent, false);
        return new NavigationDrawerItemViwHolder(view);
    }

    @Override
    public void onBindViewHolder(NavigationDrawerItemViwHolder holder, int position) {
        // Captured as final so this row's click listener navigates for the item bound here, not
        // for whatever the recycled holder shows later.
        final NavigationItem navigationItem = navigationItems.get(position);
        holder.tvNavItem.setText(navigationItem.getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerOpenCloseListener.closeDrawer();
                navigateTo(navigationItem);
            }
        });
    }

    private void navigateTo(NavigationItem navigationItem) {
        Intent intent = null;


        // Matching is by display text, so a label changed in getnavigationItemModel must also
        // change here, or tapping it does nothing.
        switch (navigationItem.getText()) {
            case "Home":
                break;
            case "Leave Application":
                intent = new Intent(activity, LeaveApplicationActivity.class);
                break;
            case "My Account":
                intent = new Intent(activity, ProfileActivity.class);
                break;
            case "Future Roster":
                intent=new Intent(activity,FutureRosterActivity.class);
                break;
            case "Logout":
                showLogoutPopUp(activity);
                break;
        }

        // Logout sets no intent; its screen change happens inside the popup's positive callback
        // instead.
        if (intent != null) {
            activity.startActivity(intent);
        }

        switch (navigationItem.getText()) {
            case "Home":
                break;
        }
    }

    @Override
    public int getItemCount() {
        return navigationItems.size();
    }

    /**
     * Returns a new item on each call; indexes 0 to 3 give the four drawer entries in display
     * order.
     */
    public NavigationItem getnavigationItemModel(int i) {
        switch (i) {
            case 0:
                return new NavigationItem().setId(0).setText("Leave Application");
            case 1:
                return new NavigationItem().setId(1).setText("Future Roster");
            case 2:
                return new NavigationItem().setId(2).setText("My Account");
            case 3:
                return new NavigationItem().setId(3).setText("Logout");
            default:
                return new NavigationItem().setId(i).setText("testing Menu" + i);
        }
    }

    public void showLogoutPopUp(final Activity activity) {
        GenericPopUpFragment logoutPopUpFragment = GenericPopUpFragment.newInstance(
                "Are you sure you want to Logout?",
                "Yes", new GenericPopUpFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onPositiveInteraction() {
                        AppUtil.stopAlarm(activity.getApplicationContext());
                        AppUtil.doLogoutServer(activity.getApplicationContext());

                        SharedPreferences.Editor editor = (activity.getSharedPreferences("share_pref", Context.MODE_PRIVATE)).edit();
                        editor.remove("user_token");
                        // clear() removes every key under "share_pref", including the attendance
                        // and roster flags other screens read. The user_token removal above is
                        // part of this.
                        editor.clear();
                        editor.apply();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // Together the three flags start the login screen as the root of a new
                        // task with the earlier screens removed, so Back cannot return to the
                        // signed-out screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onNegativeInteraction() {

                    }

                });
        logoutPopUpFragment.setCancelable(true);
        FragmentTransaction fragmentTransaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        // Plain commit throws IllegalStateException if the activity has already saved its state,
        // so this must run while the activity is in the foreground, as it is during a drawer tap.
        fragmentTransaction.add(logoutPopUpFragment, "logout").commit();
    }
}
