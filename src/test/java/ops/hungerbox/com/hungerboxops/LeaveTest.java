/*
 * Robolectric tests of the leave screens: the portal's calendar and apply form, manage leaves with
 * balances and grouped lists, comp-off and the future roster, all run as a tall 411×2000 dp
 * device. A calendar day is named by its offset from today: dayView walks the MaterialCalendarView
 * tree for the in-month cell of that date, selectable and tap check the cell's enabled state, and
 * day formats the same offset as the ISO date that screens and Store records are compared against.
 * Screens chain as a user would reach them, because follow builds each next activity from the
 * intent the app started. After each action the tests check both the screen and Store's records,
 * reading the latter through dates, which groups user 1's leave days by application status.
 */
package ops.hungerbox.com.hungerboxops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.lms.activity.AppliedLeaveActivity;
import ops.hungerbox.com.hungerboxops.lms.activity.CompOffApplicationActivity;
import ops.hungerbox.com.hungerboxops.lms.activity.FutureRosterActivity;
import ops.hungerbox.com.hungerboxops.lms.activity.LeaveApplicationActivity;
import ops.hungerbox.com.hungerboxops.model.db.DbHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.Store;

/**
 * Leave management (issue 10): the leave portal, manage leaves, comp-off and the future roster,
 * against the stand-in server (seed/leave.json: user ops has EL 8, CL 1, comp-off 3, an approved
 * leave in 3 days, a past approved one, a rejected one and a pending one in 15-16 days).
 */
@Config(qualifiers = "w411dp-h2000dp")
public class LeaveTest extends AppTestBase {

    @Before
    public void setUp() {
        // Every test runs as ops except the contract-staff test, which logs in again as noroster.
        loginAs("ops");
    }

    @Test
    public void leavePortalAppliesForADay() {
        ActivityController<LeaveApplicationActivity> controller = portalController();
        LeaveApplicationActivity portal = controller.get();
        // Days 3 and 15 already carry an approved and a pending leave, so their cells must be
        // disabled.
        assertFalse("approved day", selectable(portal, 3));
        assertFalse("pending day", selectable(portal, 15));

        tap(portal, 5);
        ((EditText) portal.findViewById(R.id.et_reason)).setText("Wedding");
        portal.findViewById(R.id.bt_apply).performClick();

        // Waits for the success toast, after which the app must have started manage leaves.
        assertTrue(idleUntil(() -> "Leave applied successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(AppliedLeaveActivity.class.getName(),
                shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
        // In id order, index 0 is the leave that was already pending and index 1 is the new
        // application, holding only day 5.
        assertEquals("[" + day(5) + "]", dates("pending").get(1).toString());

        // Stopping and restarting reloads the portal: the pending list then shows 2 leaves, and
        // apply with nothing selected shows the date note.
        controller.pause().stop().restart().start().resume();
        RecyclerView pending = portal.findViewById(R.id.rv_pending_leaves);
        assertTrue(idleUntil(() -> pending.getAdapter().getItemCount() == 2));
        portal.findViewById(R.id.bt_apply).performClick();
        assertEquals("Note : Please Select Date(s)", text(portal, R.id.tv_notes));
    }

    @Test
    public void leavePortalWithdrawsAPendingLeave() {
        LeaveApplicationActivity portal = portal();
        RecyclerView pending = portal.findViewById(R.id.rv_pending_leaves);
        assertTrue(idleUntil(() -> pending.getChildCount() == 1));
        // The edit control on a pending row asks to withdraw it; after YES the whole pending
        // section hides, as no pending leave remains.
        pending.getChildAt(0).findViewById(R.id.tv_edit_leave).performClick();
        yes(portal);

        View list = portal.findViewById(R.id.rl_pending_leaves);
        assertTrue(idleUntil(() -> list.getVisibility() == View.GONE));
        assertEquals("withdrawn", Store.find("leave_applications", "id", 4).get("status").getAsString());
    }

    @Test
    public void manageLeavesShowsBalancesAndListsAndWithdrawsAPendingLeave() {
        AppliedLeaveActivity manage = manageLeaves();
        assertEquals("8", text(manage, R.id.tv_earned_leave_complete));
        assertEquals("1", text(manage, R.id.tv_casual_leave_complete));
        assertEquals("3", text(manage, R.id.tv_comp_off_complete));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.ll_earned_leave).getVisibility());
        // Groups come in the order Pending, Approved, Rejected, and they are shown only when they
        // have leaves.
        assertEquals("[Pending Leave, Approved Leave, Rejected Leave]", groups(manage).toString());

        ExpandableListView list = manage.findViewById(R.id.el_approved_list);
        list.expandGroup(0);
        // The pending leave spans days 15 to 16 and shows one type per line.
        View row = row(list, day(15) + " to " + day(16));
        assertEquals("CL\nEL", ((TextView) row.findViewById(R.id.leave_type)).getText().toString());
        row.findViewById(R.id.tv_edit_leave).performClick();
        yes(manage);

        assertTrue(idleUntil(() -> "Leave Deleted Successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(idleUntil(() -> "[Approved Leave, Rejected Leave]".equals(groups(manage).toString())));
        // Withdrawing the pending leave returns its CL day, raising the CL balance from 1 to 2,
        // and its now-empty group disappears.
        assertEquals("2", Store.find("leave_balances", "user_id", 1).get("cl_count").getAsString());
    }

    @Test
    public void compOffIsAppliedFromManageLeaves() {
        AppliedLeaveActivity manage = manageLeaves();
        manage.findViewById(R.id.bt_comp_off_apply).performClick();
        CompOffApplicationActivity compOff = follow(manage, CompOffApplicationActivity.class);

        tap(compOff, 6);
        // Days 6 and 7 make a two-day range.
        tap(compOff, 7);
        ((EditText) compOff.findViewById(R.id.et_reason)).setText("Worked on Sunday");
        compOff.findViewById(R.id.bt_comp_off_apply).performClick();

        assertTrue(idleUntil(compOff::isFinishing));
        assertEquals("[" + day(6) + ", " + day(7) + "]", dates("pending").get(1).toString());
        // The comp-off balance drops from 3 by the two days applied, to 1.
        assertEquals("1", Store.find("leave_balances", "user_id", 1).get("compoff_count").getAsString());
    }

    @Test
    public void futureRosterListsTheNextSixDays() {
        // Built directly, without going through the portal.
        FutureRosterActivity roster = Robolectric.buildActivity(FutureRosterActivity.class).setup().get();
        RecyclerView list = roster.findViewById(R.id.rl_future_roster);
        assertTrue(idleUntil(() -> list.getChildCount() > 0));

        List<String> texts = new ArrayList<>();
        // Only rows laid out in the list are read, in order, and shown skips hidden views: each
        // day is followed by site, cafe and time per slot, day 2 has two slots, day 3 has the
        // leave message and day 4 has no roster.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown(list.getChildAt(i), texts);
        }
        assertEquals("[" + day(1) + ", Acme Tech Park, Cafe A, 09:00 AM, "
                + day(2) + ", Acme Tech Park, Cafe A, 09:00 AM, Acme Tech Park, Cafe B, 02:00 PM, "
                + day(3) + ", Your leave has been approved., "
                + day(4) + ", No Roster Assigned !, "
                + day(5) + ", Acme Tech Park, Cafe B, 11:30 AM, "
                + day(6) + ", Acme Tech Park, Cafe A, 09:00 AM]", texts.toString());
    }

    /** The range is posted without the days of it that are already pending or approved. */
    @Test
    public void rangeLeavesOutDaysAlreadyApplied() {
        LeaveApplicationActivity portal = portal();
        tap(portal, 14);
        // Tapping 14 and then 17 picks the range 14–17, whose days 15 and 16 are already pending.
        tap(portal, 17);
        ((EditText) portal.findViewById(R.id.et_reason)).setText("Trip");
        portal.findViewById(R.id.bt_apply).performClick();

        // Size 2 means one new application joined the one already pending.
        assertTrue(idleUntil(() -> dates("pending").size() == 2));
        assertEquals("[" + day(14) + ", " + day(17) + "]", dates("pending").get(1).toString());
    }

    @Test
    public void applyNeedsADateAndAReason() {
        LeaveApplicationActivity portal = portal();
        View apply = portal.findViewById(R.id.bt_apply);
        apply.performClick();
        assertEquals("Note : Please Select Date(s)", text(portal, R.id.tv_notes));
        // The apply button also turns disabled while no date is chosen.
        assertFalse(apply.isEnabled());

        tap(portal, 5);
        assertTrue(apply.isEnabled());
        EditText reason = portal.findViewById(R.id.et_reason);
        // A reason of only spaces counts as none: the field shows an error and the progress bar
        // stays hidden.
        reason.setText("   ");
        apply.performClick();
        assertEquals("Please provide reason !", reason.getError().toString());
        assertEquals(View.GONE, portal.findViewById(R.id.pb_load).getVisibility());
    }

    /**
     * Today can be picked only while attendance is not marked and the roster starts more than an
     * hour from now; the last day is the last of next month.
     */
    @Test
    public void earliestDayFollowsAttendanceAndRosterStart() {
        // roster_start_time is in seconds, hence the division of the millisecond clock; here the
        // start is 2 hours ahead.
        long now = System.currentTimeMillis() / 1000;
        prefs().edit().putLong("roster_start_time", now + 2 * 3600).commit();
        LeaveApplicationActivity portal = portal();
        assertTrue(selectable(portal, 0));
        // Last day of next month, for example from the 10th of March: set to the 1st → March 1, +2
        // months → May 1, −1 day → April 30.
        Calendar last = Calendar.getInstance();
        last.set(Calendar.DATE, 1);
        last.add(Calendar.MONTH, 2);
        last.add(Calendar.DATE, -1);
        MaterialCalendarView calendar = portal.findViewById(R.id.calendarView);
        assertEquals(CalendarDay.from(last), calendar.getMaximumDate());

        // Each portal() call builds a new activity, so prefs committed before it are read at
        // creation; with attendance marked, today is disabled but tomorrow stays open.
        prefs().edit().putBoolean("attendance_already_marked", true).commit();
        portal = portal();
        assertFalse(selectable(portal, 0));
        assertTrue(selectable(portal, 1));

        // A start 1800 s (30 minutes) away is within the hour, so today is disabled again.
        prefs().edit().putBoolean("attendance_already_marked", false).putLong("roster_start_time", now + 1800).commit();
        assertFalse(selectable(portal(), 0));
    }

    /** Comp-off days are capped by the balance (3 here, below the configured 4). */
    @Test
    public void compOffRangeOverTheBalanceIsRefused() {
        CompOffApplicationActivity compOff = follow(manageLeaves(), CompOffApplicationActivity.class, R.id.bt_comp_off_apply);
        tap(compOff, 6);
        // Days 6 to 9 are four days, one over the balance of 3; the note shows 3, not the
        // configured 4, so the lower limit wins.
        tap(compOff, 9);
        assertEquals("Note : You can take maximum of 3 days leave", text(compOff, R.id.tv_notes));
        assertFalse(compOff.findViewById(R.id.bt_comp_off_apply).isEnabled());
    }

    /** With no comp-off allowed by the config, a single day is refused as well. */
    @Test
    public void compOffDayIsRefusedWhenTheConfigAllowsNone() {
        // Fully qualified, because the imported org.robolectric.annotation.Config takes the simple
        // name; the config is stored before any screen is built.
        ops.hungerbox.com.hungerboxops.config.Config config = new ops.hungerbox.com.hungerboxops.config.Config();
        config.setMax_comp_off_count(0);
        DbHandler.getDbHandler(app).setConfig(config);
        CompOffApplicationActivity compOff = follow(manageLeaves(), CompOffApplicationActivity.class, R.id.bt_comp_off_apply);
        tap(compOff, 6);
        assertEquals("Note : You can take maximum of 0 days leave", text(compOff, R.id.tv_notes));
        assertFalse(compOff.findViewById(R.id.bt_comp_off_apply).isEnabled());
    }

    /** Only an approved leave that has not begun offers its delete button. */
    @Test
    public void onlyAFutureApprovedLeaveCanBeCancelled() {
        AppliedLeaveActivity manage = manageLeaves();
        ExpandableListView list = manage.findViewById(R.id.el_approved_list);
        // Group 1 is Approved here, because the Pending group comes first.
        list.expandGroup(1);
        row(list, day(-20)).findViewById(R.id.cv_leave).performClick();
        idleUntil(() -> true);
        // Day −20 is an approved leave already past, so tapping its card leaves delete hidden.
        assertEquals(View.GONE, row(list, day(-20)).findViewById(R.id.iv_delete).getVisibility());

        // Day 3 is an approved leave not yet begun, so its delete button appears after the tap.
        row(list, day(3)).findViewById(R.id.cv_leave).performClick();
        assertTrue(idleUntil(() -> row(list, day(3)).findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE));
        row(list, day(3)).findViewById(R.id.iv_delete).performClick();
        yes(manage);

        assertTrue(idleUntil(() -> "Leave Deleted Successfully".equals(ShadowToast.getTextOfLatestToast())));
        JsonObject cancelled = Store.find("leave_applications", "id", 1);
        assertEquals("cancelled", cancelled.get("status").getAsString());
        // Cancelling it returns its EL day, raising the EL balance from 8 to 9.
        assertEquals("9", Store.find("leave_balances", "user_id", 1).get("el_count").getAsString());
    }

    /** Earned leave shows for FTE staff only; comp-off needs a balance. */
    @Test
    public void contractStaffSeeNoEarnedLeaveNorCompOff() {
        loginAs("noroster");
        AppliedLeaveActivity manage = Robolectric.buildActivity(AppliedLeaveActivity.class).setup().get();
        // The casual balance reading 1 marks the data as loaded before the other checks.
        assertTrue(idleUntil(() -> "1".equals(text(manage, R.id.tv_casual_leave_complete))));
        assertEquals(View.GONE, manage.findViewById(R.id.ll_earned_leave).getVisibility());
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        assertEquals(View.INVISIBLE, manage.findViewById(R.id.bt_comp_off_apply).getVisibility());
    }

    // ---- helpers

    /** The leave portal with the user's leave data loaded. */
    private LeaveApplicationActivity portal() {
        return portalController().get();
    }

    private ActivityController<LeaveApplicationActivity> portalController() {
        // The progress bar going GONE marks the leave data as loaded; the controller is returned
        // so tests can drive the lifecycle.
        ActivityController<LeaveApplicationActivity> controller = Robolectric.buildActivity(LeaveApplicationActivity.class).setup();
        View progress = controller.get().findViewById(R.id.pb_load);
        assertTrue(idleUntil(() -> progress.getVisibility() == View.GONE));
        return controller;
    }

    /** Manage leaves, reached from the portal's "View Leave Balance", with its data loaded. */
    private AppliedLeaveActivity manageLeaves() {
        AppliedLeaveActivity manage = follow(portal(), AppliedLeaveActivity.class, R.id.tv_view_leave_balance);
        // The approved list becoming visible marks manage leaves as loaded.
        assertTrue(idleUntil(() -> manage.findViewById(R.id.el_approved_list).getVisibility() == View.VISIBLE));
        return manage;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> to, int clickId) {
        // Clicks the view that starts the next screen, then follows the intent.
        from.findViewById(clickId).performClick();
        return follow(from, to);
    }

    /** Starts the activity that the app started from this one, with the app's intent. */
    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        // Removes the intent the app started and builds the target from it, so its extras reach
        // the new screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    private static String day(int offset) {
        // Uses the system zone, as Calendar.getInstance in dayView does, so both turn an offset
        // into the same day, written as yyyy-MM-dd.
        return LocalDate.now(ZoneId.systemDefault()).plusDays(offset).toString();
    }

    /** The days of each of user ops's applications with this status, in id order. */
    private static List<List<String>> dates(String status) {
        List<List<String>> all = new ArrayList<>();
        // User 1 is ops here; applications come back in Store's order, which the tests treat as id
        // order.
        for (JsonObject app : Store.where("leave_applications", "ops_user_id", 1)) {
            if (app.get("status").getAsString().equals(status)) {
                List<String> days = new ArrayList<>();
                for (JsonObject d : Store.where("leave_days", "ops_leaves_id", app.get("id"))) {
                    // A day record carries either a leave_date string or a day offset, which is
                    // turned into the same ISO form through day.
                    days.add(d.has("leave_date") ? d.get("leave_date").getAsString()
                            : day(d.get("day").getAsInt()));
                }
                all.add(days);
            }
        }
        return all;
    }

    /** The calendar cell of the day, today + offset, in its own month's page; null when none. */
    private static View dayView(View root, CalendarDay day) {
        // Cells are found by class simple name, then read by reflection; isInMonth skips the
        // neighbouring-month days a page also shows, so a date cannot match twice.
        if (root.getClass().getSimpleName().equals("DayView")) {
            boolean inMonth = ReflectionHelpers.getField(root, "isInMonth");
            return inMonth && day.equals(ReflectionHelpers.callInstanceMethod(root, "getDate")) ? root : null;
        }
        if (root instanceof ViewGroup) {
            // Depth-first, and the first match found is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = dayView(((ViewGroup) root).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View dayView(Activity activity, int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries, so offsets such as 17 or −20 still
        // name a real date.
        c.add(Calendar.DATE, offset);
        return dayView(activity.findViewById(R.id.calendarView), CalendarDay.from(c));
    }

    private static boolean selectable(Activity activity, int offset) {
        View cell = dayView(activity, offset);
        // A date with no cell on the shown page counts as not selectable.
        return cell != null && cell.isEnabled();
    }

    /** A tap on a selectable calendar day. */
    private static void tap(Activity activity, int offset) {
        View cell = dayView(activity, offset);
        assertNotNull("no cell for day " + offset, cell);
        assertTrue("day " + offset + " not selectable", cell.isEnabled());
        cell.performClick();
    }

    /** Taps YES on the confirmation popup. */
    private static void yes(FragmentActivity activity) {
        // Waits first for the "success" fragment and then for its view, because the fragment is
        // added before its view exists.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("success") != null);
        GenericPopUpFragment popup = (GenericPopUpFragment) activity.getSupportFragmentManager().findFragmentByTag("success");
        idleUntil(() -> popup.getView() != null);
        popup.getView().findViewById(R.id.tv_ok_exit).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<Object> groups(AppliedLeaveActivity manage) {
        ExpandableListView list = manage.findViewById(R.id.el_approved_list);
        List<Object> groups = new ArrayList<>();
        // The adapter's group objects are compared through the list's toString, which gives their
        // labels.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            groups.add(list.getExpandableListAdapter().getGroup(i));
        }
        return groups;
    }

    /** The leave row on screen whose date text is this. */
    private static View row(ExpandableListView list, String date) {
        // A one-element array carries the row out of the lambda, since a lambda cannot assign a
        // local; only rows currently laid out in the list are searched.
        View[] row = new View[1];
        assertTrue("no row for " + date, idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tv = list.getChildAt(i).findViewById(R.id.tv_date);
                if (tv != null && tv.getText().toString().equals(date)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }));
        return row[0];
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    private static void shown(View view, List<String> texts) {
        // A hidden view's whole subtree is skipped, so nothing invisible or gone reaches the
        // texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
