/*
 * Drives the drawer screens reached from the roster screen under Robolectric. Each test logs in
 * and picks the Cafe A roster, which stores the cafeteria, then taps a drawer item and builds the
 * activity from the intent that tap started. The view helpers find a view by its text, climb to a
 * clickable ancestor, and force a RecyclerView to lay out every row at once, so binding and the
 * paging it starts happen when the test asks. Store rows are edited before a screen is built,
 * because each screen reads them when it loads. Failures come from pointing the app at a port with
 * no listener, and the app is pointed back at server.url() before the retry.
 */
package ops.hungerbox.com.hungerboxops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import ops.hungerbox.com.hungerboxops.activity.AttendanceViewActivity;
import ops.hungerbox.com.hungerboxops.activity.ConfigActivity;
import ops.hungerbox.com.hungerboxops.activity.DashboardActivity;
import ops.hungerbox.com.hungerboxops.activity.ProfileActivity;
import ops.hungerbox.com.hungerboxops.activity.WalletHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/**
 * Issue 6: today's attendance, attendance history, profile and wallet history, reached from the
 * drawer of the roster screen.
 */
public class ProfileWalletTest extends AppTestBase {

    /** The roster screen of "ops" after choosing the roster at Cafe A (which stores the cafeteria). */
    private ConfigActivity rosterChosen() {
        loginAs("ops");
        ConfigActivity screen = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // The rows arrive asynchronously, so the click waits until a TextView reading Cafe A
        // exists in the window.
        assertTrue(idleUntil(() -> withText(screen.getWindow().getDecorView(), "Cafe A") != null));
        // The label may not take clicks itself, so the click goes to its nearest clickable
        // ancestor, the roster row.
        parentClickable(withText(screen.getWindow().getDecorView(), "Cafe A")).performClick();
        // A stored locationId of 10 confirms the choice; 0 is the default returned while the key
        // is still absent.
        assertTrue(idleUntil(() -> prefs().getLong("locationId", 0) == 10));
        // Choosing a roster leaves a dialog on top, and it is dismissed so the drawer can be
        // tapped next.
        ShadowDialog.getLatestDialog().dismiss();
        return screen;
    }

    /** Taps the drawer item and builds the screen it opens. */
    private <T extends Activity> T fromDrawer(Activity host, String item, Class<T> screen) {
        // the drawer's list, scrolled so that all of its items are laid out
        rowTexts((RecyclerView) parentClickable(withText(host.getWindow().getDecorView(), "Home")).getParent());
        // The drawer list was laid out in full on the line above, so the lookup also finds items
        // below the first screenful.
        parentClickable(withText(host.getWindow().getDecorView(), item)).performClick();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back and replayed into buildActivity, and any extras the app put on it reach the new
        // screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Depth-first search in child order for the first TextView whose text equals the given string
     * character for character (contentEquals also handles spanned text). It returns null when
     * nothing matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The climb has no stop condition, so the view passed in must sit inside some clickable
     * ancestor.
     */
    private static View parentClickable(View v) {
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Texts of the list's laid-out rows that are shown. */
    private static List<String> rowTexts(RecyclerView list) {
        // An exact 720 by 20000 measure is far taller than the rows, so layout binds every adapter
        // item at once. For a paged list this binds the last row, which is what asks for the next
        // page.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        List<String> out = new ArrayList<>();
        collect(list, out);
        return out;
    }

    /**
     * A view that is not VISIBLE is skipped together with all its children, so rows the adapter
     * hides add no texts. Any TextView subclass, such as a Button, is collected too.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Counts exact, case-sensitive matches. For example, ["On Time", "Late", "On Time"] with "On
     * Time" gives 2.
     */
    private static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            n += t.equals(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void drawerAttendanceListsTodaysAttendanceOfTheCafe() {
        DashboardActivity dashboard = fromDrawer(rosterChosen(), "Attendance", DashboardActivity.class);
        RecyclerView list = dashboard.findViewById(R.id.rl_attendance_list);
        // The adapter is set only once the attendance response has been handled, so its presence
        // marks the load as done.
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        assertEquals("Cafe-: Cafe A", ((TextView) dashboard.findViewById(R.id.tv_cafetria)).getText().toString());
        List<String> rows = rowTexts(list);
        // Each seeded user is accepted under either the user name or the full name, whichever the
        // row shows.
        assertTrue(rows.toString(), rows.contains("priya") || rows.contains("Priya Nair"));
        assertTrue(rows.toString(), rows.contains("arjun") || rows.contains("Arjun Das"));
        // Each seeded attendance gives exactly one tag, so one On Time and one Late.
        assertEquals(rows.toString(), 1, count(rows, "On Time"));
        assertEquals(rows.toString(), 1, count(rows, "Late"));
    }

    @Test
    public void attendanceErrorShowsPopupWhoseRetryLoads() throws Exception {
        ConfigActivity host = rosterChosen();
        // Binding port 0 lets the OS pick a free port. Closing the socket leaves that port with no
        // listener, so requests to it are refused at once instead of hanging.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        pointAt(app, "http://127.0.0.1:" + closed + "/");
        DashboardActivity dashboard = fromDrawer(host, "Attendance", DashboardActivity.class);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Please check your internet connection", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
        // The app is pointed back at the working server before Retry is tapped, so the retry's
        // request succeeds.
        pointAt(app, server.url());
        popup.findViewById(R.id.tv_ok_exit).performClick();
        RecyclerView list = dashboard.findViewById(R.id.rl_attendance_list);
        // A non-empty adapter after the tap shows that Retry loaded the list again.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
    }

    @Test
    public void checkInAtStartIsOnTimeAndAMinuteLaterIsLate() {
        // marked in exactly at the roster's start, and one minute after it
        Store.find("attendances", "user_id", 21).addProperty("in_offset_min", 0);
        Store.find("attendances", "user_id", 22).addProperty("in_offset_min", 1);
        DashboardActivity dashboard = fromDrawer(rosterChosen(), "Attendance", DashboardActivity.class);
        RecyclerView list = dashboard.findViewById(R.id.rl_attendance_list);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        // Lays the rows out so that tagOf below can walk the child views.
        rowTexts(list);
        assertEquals("On Time", tagOf(list, "priya"));
        assertEquals("Late", tagOf(list, "arjun"));
    }

    /** The On Time / Late tag of the row whose user name starts with the given text. */
    private static String tagOf(RecyclerView list, String user) {
        // Walks the laid-out child views rather than adapter data, so the list must have been laid
        // out first. It returns null when no row matches, which then fails the assertEquals.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.tv_username)).getText().toString();
            // Lower-casing the shown name lets a lower-case prefix match either a user name or a
            // capitalised full name.
            if (name.toLowerCase().startsWith(user)) {
                return ((TextView) row.findViewById(R.id.tv_on_time_tag)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void drawerViewAttendanceShowsTheLastSevenDays() {
        AttendanceViewActivity history = fromDrawer(rosterChosen(), "View Attendance", AttendanceViewActivity.class);
        assertTrue(idleUntil(() -> history.rvAttendanceView.getAdapter() != null));
        assertEquals("Attendance History", history.tvTitle.getText().toString());
        // The empty-list message stays GONE because the seeded attendances in the window fill the
        // list.
        assertEquals(View.GONE, history.tvNoAttendanceFound.getVisibility());
        // 5 is the number of seeded attendance rows that fall within the last seven days.
        assertEquals(5, history.rvAttendanceView.getAdapter().getItemCount());
    }

    @Test
    public void drawerMyAccountShowsProfileBalanceAndDue() {
        ProfileActivity profile = fromDrawer(rosterChosen(), "My Account", ProfileActivity.class);
        TextView due = profile.findViewById(R.id.tv_due_balance);
        // The due amount arrives with its own response, so the test waits on it before reading the
        // profile fields.
        assertTrue(idleUntil(() -> due.getText().length() > 0));
        assertEquals("Ravi Kumar", ((TextView) profile.findViewById(R.id.tv_employee_name)).getText().toString());
        assertEquals("ops", ((TextView) profile.findViewById(R.id.tv_employee_username)).getText().toString());
        assertEquals("9876543210", ((TextView) profile.findViewById(R.id.tv_employee_phone)).getText().toString());
        assertEquals("ravi@example.com", ((TextView) profile.findViewById(R.id.tv_employee_email)).getText().toString());
        // The balance is filled separately and is waited for as well.
        assertTrue(idleUntil(() -> ((TextView) profile.findViewById(R.id.tv_user_balance)).getText().length() > 0));
        // The balance keeps its decimal ("Rs 350.0") while the due below is whole ("Rs 400"), so
        // the two amounts are formatted differently.
        assertEquals("Rs 350.0", ((TextView) profile.findViewById(R.id.tv_user_balance)).getText().toString());
        assertEquals("Rs 400", due.getText().toString());
    }

    @Test
    public void dueCountsOnlyNewAndReviewedChallansInAnyCase() {
        // Three challans are added on top of the seeded due of 400. New 150 and REVIEWED 50 raise
        // it to 600, rejected 1000 must not count, and the mixed letter case checks that the
        // status match ignores case.
        for (String[] c : new String[][]{{"New", "150"}, {"REVIEWED", "50"}, {"rejected", "1000"}}) {
            // Copying keeps the seeded challan 2 unchanged, and removing the id stops the copy
            // from carrying id 2.
            JsonObject challan = Store.find("challans", "id", 2).deepCopy();
            challan.remove("id");
            challan.addProperty("status", c[0]);
            challan.addProperty("amount", Double.parseDouble(c[1]));
            Store.insert("challans", challan);
        }
        // The login and the screen come after seeding, so the profile's load sees the added
        // challans.
        loginAs("ops");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView due = profile.findViewById(R.id.tv_due_balance);
        assertTrue(idleUntil(() -> due.getText().length() > 0));
        assertEquals("Rs 600", due.getText().toString());
    }

    /** Adds n recharges of user 1 to the wallet history, "Recharge 0" the oldest. */
    private static void addRecharges(int n) {
        JsonObject seeded = Store.find("wallet_history", "id", 3);
        for (int i = 0; i < n; i++) {
            JsonObject row = seeded.deepCopy();
            row.remove("id");
            row.addProperty("comment", "Recharge " + i);
            // Each copy is 60 s per step later than the seeded row. For example, i = 0 gives +60 s
            // and i = 21 gives +1320 s, so the last index is the newest.
            row.addProperty("created_at", seeded.get("created_at").getAsLong() + 60 * (i + 1));
            Store.insert("wallet_history", row);
        }
    }

    @Test
    public void walletHistoryPagesToTheEndThenSaysNoMore() {
        // With the seeded rows this makes 25 entries: a first page of 20 and a second page of 5.
        addRecharges(22);
        loginAs("ops");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(idleUntil(() -> "ops".contentEquals(((TextView) profile.findViewById(R.id.tv_employee_username)).getText())));
        profile.findViewById(R.id.iv_history).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WalletHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1L, next.getLongExtra("emp_id", 0));
        WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class, next).setup().get();
        RecyclerView list = history.findViewById(R.id.rl_wallet_history);
        // The first page holds 20 items.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20));
        // Newest first, so the newest recharge is on the first page.
        assertTrue(rowTexts(list).contains("Recharge 21"));

        // laying out the whole list bound its last row: the next page is asked for
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 25));
        // The short second page has arrived, but no request past it has been made yet, so no toast
        // has shown.
        assertFalse(ShadowToast.showedToast("No More History To Show !"));
        // Laying out again binds the new last row, an older seeded entry. That asks for a third
        // page, which is empty and brings up the toast.
        assertTrue(rowTexts(list).contains("Lunch"));
        assertTrue(ShadowToast.showedToast("No More History To Show !"));
    }

    @Test
    public void walletHistoryRetryAfterAFailedPageGoesOnFromTheSecondPage() throws Exception {
        // 42 recharges make the first two pages full, so a third page exists to be asked for.
        addRecharges(42);
        loginAs("ops");
        // The screen is built straight from an intent carrying emp_id 1, without passing through
        // the profile screen.
        WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class,
                new Intent(app, WalletHistoryActivity.class).putExtra("emp_id", 1L)).setup().get();
        RecyclerView list = history.findViewById(R.id.rl_wallet_history);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20));
        // Binding the last row of page one asks for page two, which brings the count to 40.
        rowTexts(list);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 40));
        // The port is freed again as soon as the block ends, so the next request is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            pointAt(app, "http://127.0.0.1:" + s.getLocalPort() + "/");
        }
        rowTexts(list);   // the third page is asked for and fails
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        pointAt(app, server.url());
        // Retry is tapped on the error popup after the app has been pointed back at the working
        // server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok_exit).performClick();
        // The retry restarts from the first page, so the list drops back to 20 items.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 20));
        rowTexts(list);
        // The next layout asks for more, and the count must end at 40: page two alone, neither the
        // third page nor repeated rows.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() != 20));
        assertEquals(40, list.getAdapter().getItemCount());
    }
}
