/*
 * Robolectric tests that log in, choose a roster, reach the health screen and then work its side
 * drawer: its labels, the screen each label opens, which labels the company record's rights hide,
 * and logout. The helpers chain in order: rosterScreen logs in and waits for the location list,
 * healthScreen taps its first row, confirms the "success" popup and builds the next started
 * activity from the app's own intent, and openDrawer and clickItem read or tap drawer rows through
 * row, which scrolls each position into view first. Tests that change Store records do so before
 * rosterScreen, so the screens built afterwards load the changed data. popup and popupText find
 * dialog fragments by tag and give back their views, or null.
 */
package ops.hungerbox.com.hungerboxops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ops.hungerbox.com.hungerboxops.activity.AttendanceViewActivity;
import ops.hungerbox.com.hungerboxops.activity.CmsInitiatePaymentActivity;
import ops.hungerbox.com.hungerboxops.activity.ConfigActivity;
import ops.hungerbox.com.hungerboxops.activity.DashboardActivity;
import ops.hungerbox.com.hungerboxops.activity.HardwareHealthActivity;
import ops.hungerbox.com.hungerboxops.activity.LoginActivity;
import ops.hungerbox.com.hungerboxops.activity.PaymentsActivity;
import ops.hungerbox.com.hungerboxops.activity.ProfileActivity;
import ops.hungerbox.com.hungerboxops.activity.TakeCollectionActivity;
import ops.hungerbox.com.hungerboxops.activity.UTCCardMappingActivity;
import ops.hungerbox.com.hungerboxops.activity.UploadChallanActivity;
import ops.hungerbox.com.hungerboxops.checklist.activity.CheckListActivity;
import ops.hungerbox.com.hungerboxops.fragment.GenericFragment;
import ops.hungerbox.com.hungerboxops.lms.activity.FutureRosterActivity;
import ops.hungerbox.com.hungerboxops.lms.activity.LeaveApplicationActivity;
import ops.hungerbox.com.hungerboxops.vendor.activity.VendorViewActivity;
import stub.server.Store;

/**
 * Issue 3: the side drawer of the roster and health screens, its items, their gating by the
 * chosen roster's rights, and logout.
 */
public class DrawerTest extends AppTestBase {

    @Before
    public void device() {
        // Grants location and camera up front, so screens that check these permissions find them
        // already granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Roster 101 needs no attendance, so choosing it in healthScreen leads straight to the
        // health screen.
        Store.find("rosters", "roster_id", 101).addProperty("attendance_required", 0);
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        // LinkedHashMap keeps insertion order, which must match the drawer's order in the
        // comparison below; a HashMap would scramble it.
        Map<String, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put("Home", HardwareHealthActivity.class);
        screens.put("Attendance", DashboardActivity.class);
        screens.put("User registration", UTCCardMappingActivity.class);
        screens.put("Employee Recharge", PaymentsActivity.class);
        screens.put("Cash Transfer", TakeCollectionActivity.class);
        screens.put("Upload Challan", UploadChallanActivity.class);
        screens.put("Initiate CMS Pickup", CmsInitiatePaymentActivity.class);
        screens.put("Vendor Control", VendorViewActivity.class);
        screens.put("View Attendance", AttendanceViewActivity.class);
        screens.put("Leave Application", LeaveApplicationActivity.class);
        screens.put("Future Roster", FutureRosterActivity.class);
        screens.put("Checklist", CheckListActivity.class);
        screens.put("My Account", ProfileActivity.class);

        ConfigActivity roster = rosterScreen();
        // The roster screen's drawer has a different id; it is only checked to have at least one
        // item.
        assertTrue(openDrawer(roster, R.id.activity_configs).size() > 0);
        HardwareHealthActivity health = healthScreen(roster);
        List<String> items = openDrawer(health, R.id.dl_base_drawer);
        // Every label but the last must equal the 13 keys in order, and Logout must come last,
        // which makes 14 rows.
        assertEquals(new ArrayList<>(screens.keySet()), items.subList(0, items.size() - 1));
        assertEquals("Logout", items.get(items.size() - 1));
        for (Map.Entry<String, Class<? extends Activity>> screen : screens.entrySet()) {
            clickItem(health, screen.getKey());
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // exactly once; the label is the assertion message.
            Intent next = shadowOf(health).getNextStartedActivity();
            assertEquals(screen.getKey(), screen.getValue().getName(), next.getComponent().getClassName());
            // Builds the opened screen with the app's own intent, then waits on a condition that
            // only turns true after 1.5 s of wall-clock time, so the screen has time to settle
            // before its content view is checked.
            Activity opened = Robolectric.buildActivity(screen.getValue(), next).setup().get();
            long settled = System.currentTimeMillis() + 1500;
            idleUntil(() -> System.currentTimeMillis() > settled);
            assertNotNull(opened.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    @Test
    public void logoutEndsTheSessionAndCancelKeepsIt() {
        HardwareHealthActivity health = healthScreen(rosterScreen());
        // The token saved at login is used later to ask Store whether that session still has a
        // user.
        String token = prefs().getString("user_token", null);
        openDrawer(health, R.id.dl_base_drawer);

        clickItem(health, "Logout");
        assertEquals("Are you sure you want to Logout?", popupText(health, "logout"));
        // NO closes the popup and must leave the session in place.
        popup(health, "logout").findViewById(R.id.bt_no_exit).performClick();
        idleUntil(() -> popup(health, "logout") == null);
        assertNotNull(Store.userFor(token));

        clickItem(health, "Logout");
        // A second tap on Logout must show the popup again.
        assertTrue(idleUntil(() -> popup(health, "logout") != null));
        // YES must drop the token's user, clear the saved token and start LoginActivity.
        popup(health, "logout").findViewById(R.id.tv_ok_exit).performClick();
        assertTrue(idleUntil(() -> Store.userFor(token) == null));
        assertNull(prefs().getString("user_token", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(health).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemsFollowTheRostersRechargeAndCashRights() {
        // With both rights off, the 14 rows lose the three gated items, leaving 11.
        Store.find("companies", "id", 1).addProperty("can_recharge", 0);
        Store.find("companies", "id", 1).addProperty("allow_cash_collection", 0);
        List<String> items = openDrawer(healthScreen(rosterScreen()), R.id.dl_base_drawer);
        assertEquals(11, items.size());
        assertFalse(items.contains("Employee Recharge"));
        assertFalse(items.contains("Upload Challan"));
        assertFalse(items.contains("Initiate CMS Pickup"));

        // Each step rebuilds both screens, so the drawer is built again from the changed company
        // record.
        Store.find("companies", "id", 1).addProperty("can_recharge", 1);
        items = openDrawer(healthScreen(rosterScreen()), R.id.dl_base_drawer);
        assertTrue(items.contains("Employee Recharge"));
        // Recharge alone does not bring back the cash items; they follow allow_cash_collection.
        assertFalse(items.contains("Upload Challan"));

        Store.find("companies", "id", 1).addProperty("allow_cash_collection", 1);
        items = openDrawer(healthScreen(rosterScreen()), R.id.dl_base_drawer);
        assertTrue(items.contains("Upload Challan"));
        assertTrue(items.contains("Initiate CMS Pickup"));
    }

    /** Recreated (a configuration change), the attendance list has one fragment, for the chosen location. */
    @Test
    public void theAttendanceListRecreatedShowsTheLocationOnce() {
        HardwareHealthActivity health = healthScreen(rosterScreen());
        openDrawer(health, R.id.dl_base_drawer);
        clickItem(health, "Attendance");
        ActivityController<DashboardActivity> screen = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(health).getNextStartedActivity()).setup();
        // recreate destroys and re-creates the activity as a configuration change would.
        screen.recreate();
        RecyclerView list = screen.get().findViewById(R.id.rl_attendance_list);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        // A fragment added again on re-creation would make the container hold 2 children instead
        // of 1.
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fl_base_container)).getChildCount());
    }

    /** A self-closing message still closes when the app went to the background before its 3 s. */
    @Test
    public void aSelfClosingMessageClosesInTheBackground() {
        loginAs("ops");
        ActivityController<DashboardActivity> screen = Robolectric.buildActivity(DashboardActivity.class).setup();
        // Shows the message under the tag that is looked up at the end.
        GenericFragment.newInstance("Card mapped", null).show(screen.get().getSupportFragmentManager(), "emp_close_event");
        // Idling first attaches the dialog before the app goes to the background.
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop();
        // 4 s of looper time passes while the screen is stopped, past the message's 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        screen.start().resume();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("emp_close_event"));
    }

    // ---- helpers ----

    private ConfigActivity rosterScreen() {
        // Logs in as ops before the screen is built, so the screen loads that user's rosters.
        loginAs("ops");
        ConfigActivity screen = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_location_name);
        // findViewHolderForAdapterPosition(0) in healthScreen needs at least one laid-out row,
        // which this wait provides.
        assertTrue(idleUntil(() -> list.getChildCount() > 0));
        return screen;
    }

    /** Chooses the first roster (it needs no attendance) and opens the health screen it leads to. */
    private HardwareHealthActivity healthScreen(ConfigActivity roster) {
        RecyclerView list = roster.findViewById(R.id.rv_location_name);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(idleUntil(() -> popup(roster, "success") != null));
        popup(roster, "success").findViewById(R.id.tv_ok_exit).performClick();
        // The result is not asserted; the next started activity is read only after this wait.
        idleUntil(() -> roster.isFinishing());
        Intent next = shadowOf(roster).getNextStartedActivity();
        HardwareHealthActivity health = Robolectric.buildActivity(HardwareHealthActivity.class, next).setup().get();
        // The main container becomes visible once the health screen has loaded.
        assertTrue(idleUntil(() -> health.findViewById(R.id.rl_main_container).getVisibility() == View.VISIBLE));
        return health;
    }

    /** Taps the toolbar's menu icon and answers the drawer's item labels. */
    private static List<String> openDrawer(Activity host, int drawerId) {
        Toolbar toolbar = host.findViewById(R.id.tb_global);
        // The toolbar's navigation icon is an ImageButton child, so each such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        DrawerLayout drawer = host.findViewById(drawerId);
        // the frames of the slide: the host draws none here, so scroll as each frame would
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        RecyclerView items = host.findViewById(R.id.rv_drawer);
        List<String> labels = new ArrayList<>();
        // The count comes from the adapter rather than the laid-out children, so rows that are off
        // screen are scrolled in and read as well.
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            labels.add(((TextView) row(items, i).findViewById(R.id.tv_nav_item_text)).getText().toString());
        }
        return labels;
    }

    private static void clickItem(Activity host, String label) {
        RecyclerView items = host.findViewById(R.id.rv_drawer);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            View row = row(items, i);
            if (label.equals(((TextView) row.findViewById(R.id.tv_nav_item_text)).getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails with the missing label when no row matches.
        throw new AssertionError("no drawer item " + label);
    }

    /** The row at the position, scrolled into view as a user would. */
    private static View row(RecyclerView items, int position) {
        // After scrolling, 50 ms of looper time lets layout bind the row; without it, the view
        // holder for a position that has not been laid out can be null.
        items.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return items.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View popup(FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null both when no fragment has the tag and when the fragment has no view yet, so callers
        // can poll until it is non-null.
        return f == null ? null : f.getView();
    }

    private static String popupText(FragmentActivity activity, String tag) {
        // Waits for the popup before reading its title, so the read does not hit a null view.
        assertTrue(idleUntil(() -> popup(activity, tag) != null));
        return ((TextView) popup(activity, tag).findViewById(R.id.tv_title)).getText().toString();
    }
}
