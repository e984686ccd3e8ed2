/*
 * Exercises the roster screen and the screens it leads to under Robolectric: choosing a roster,
 * marking attendance with camera and GPS results fed in by the test, the hardware health screen,
 * and marking out. The helpers chain the screens as the app starts them. rosters logs in and
 * builds ConfigActivity, chooseFirstRoster clicks row 0 and waits for the "success" popup, and
 * openCamera taps its OK and builds the CameraActivity it started. healthScreen marks roster 101
 * in first, so the camera screen forwards straight to HardwareHealthActivity. Tests edit Store
 * rows (rosters, companies, attendances) before building a screen, popups are fragments found by
 * tag, and activity results are answered through the activity shadows.
 */
package ops.hungerbox.com.hungerboxops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ops.hungerbox.com.hungerboxops.activity.CameraActivity;
import ops.hungerbox.com.hungerboxops.activity.ConfigActivity;
import ops.hungerbox.com.hungerboxops.activity.HardwareHealthActivity;
import ops.hungerbox.com.hungerboxops.adapter.MultiRosterListAdapter;
import ops.hungerbox.com.hungerboxops.fragment.SingleRosterDialog;
import ops.hungerbox.com.hungerboxops.model.Roster;
import ops.hungerbox.com.hungerboxops.model.RostersResponse;
import ops.hungerbox.com.hungerboxops.model.VendorPosHealths;
import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import stub.server.Store;

/**
 * Issue 4: the roster screen, choosing a roster, marking attendance (camera and GPS played by the
 * test), the health screen and mark-out, against the stand-in server.
 */
public class RosterAttendanceTest extends AppTestBase {

    @Before
    public void device() {
        // Location and camera permissions are granted before each test, so those paths run without
        // a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    @Test
    public void rosterScreenListsTheUsersRostersOfToday() {
        ConfigActivity screen = rosters("ops");
        RecyclerView list = screen.findViewById(R.id.rv_location_name);
        // The Store holds two rosters for today for ops.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Cafe A", text(row(list, 0), R.id.tv_location));
        assertEquals("Acme Tech Park", text(row(list, 0), R.id.tv_company));
        // The no-roster panel stays hidden while the list has rows.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_no_roster_found).getVisibility());
    }

    @Test
    public void rosterScreenTellsNoRosterAndOnLeave() {
        assertEquals("No Roster is assigned to you !", text(rosters("noroster").getWindow().getDecorView(), R.id.tv_no_roster));
        // The flag is set true for a user with no roster.
        assertTrue(prefs().getBoolean("no_roster_data", false));
        assertEquals("You are on leave today !", text(rosters("onleave").getWindow().getDecorView(), R.id.tv_no_roster));
        // The on-leave check reads with a default of true, so passing shows the flag was written
        // as false rather than left unset.
        assertFalse(prefs().getBoolean("no_roster_data", true));
    }

    @Test
    public void rosterScreenAsksForAutomaticTime() {
        // Automatic time is switched off before the screen is built, so the check it makes on load
        // sees it off.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        ConfigActivity screen = rosters("ops");
        assertEquals("Please turn on automatic date and time", popupText(screen, "automatic_time"));
    }

    @Test
    public void choosingARosterStoresItsLocationAndOpensAttendanceMarking() {
        ConfigActivity screen = chooseFirstRoster();
        // Only the start of the message is fixed; the rest holds the roster's times.
        assertTrue(popupText(screen, "success").startsWith("You are assigned cafeteria Cafe A from "));
        assertEquals(10, prefs().getLong("locationId", 0));
        // Both of the day's roster locations are saved to the local database, not only the chosen
        // one.
        assertEquals(2, DbHandler.getDbHandler(app).getLocations().size());
        tap(screen, "success", R.id.tv_ok_exit);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        // The chosen roster travels as a serializable extra, and its id 101 is the first row's
        // roster.
        assertEquals(101, ((Roster) next.getSerializableExtra("roster")).getRosterId());
    }

    @Test
    public void aRosterWithoutAttendanceOpensHealthAndOneWithoutLocationIsRefused() {
        // A roster with attendance_required 0 skips the camera and goes straight to the health
        // screen.
        roster(101).addProperty("attendance_required", 0);
        ConfigActivity screen = chooseFirstRoster();
        tap(screen, "success", R.id.tv_ok_exit);
        assertEquals(HardwareHealthActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(101, prefs().getLong("roster_id", 0));

        // With location_id 0 the same row is refused, and the message shows under the same
        // "success" popup tag.
        roster(101).addProperty("location_id", 0);
        assertEquals("No roster is assigned for you", popupText(chooseFirstRoster(), "success"));
    }

    @Test
    public void markingAttendanceUploadsThePhotoAndMarksTheRosterIn() throws Exception {
        CameraActivity camera = openCamera();
        // The GPS fix is fed in before the photo, so a location is ready when Submit is pressed.
        gpsFix(camera, 12.97, 77.59);
        answerCamera(camera, captureIntent(camera));
        // Submit is shown only once a photo has come back.
        assertTrue(idleUntil(() -> camera.findViewById(R.id.bt_submit).getVisibility() == View.VISIBLE));
        camera.findViewById(R.id.bt_submit).performClick();
        assertTrue(idleUntil(() -> popup(camera, "success") != null));
        assertEquals("Your attendance has been marked successfully", popupText(camera, "success"));
        tap(camera, "success", R.id.neutral_button);
        assertEquals(HardwareHealthActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        // Submitting marks the roster in on the server.
        assertEquals(1, roster(101).get("mark_in").getAsInt());
        List<JsonObject> rows = Store.where("attendances", "roster_id", 101);
        // The photo is uploaded to the server, and the attendance stores a URL under its uploads
        // path.
        assertTrue(rows.get(0).get("image_url").getAsString().startsWith(server.url() + "uploads/"));
        assertEquals(12.97, rows.get(0).get("latitude").getAsDouble(), 1e-6);
        assertEquals(101, prefs().getLong("roster_id", 0));
        // Loading the roster screen again shows the row switched to Mark Out.
        RecyclerView list = rosters("ops").findViewById(R.id.rv_location_name);
        assertEquals("Mark Out", text(row(list, 0), R.id.tv_mark_attendance_title));
    }

    @Test
    public void noPhotoNoFixOrLocationOffShowTheMessages() throws Exception {
        CameraActivity camera = openCamera();
        // A cancelled capture gives the toast and keeps Submit hidden.
        shadowOf(camera).receiveResult(captureIntent(camera), Activity.RESULT_CANCELED, new Intent());
        assertTrue(idleUntil(() -> "No image selected".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, camera.findViewById(R.id.bt_submit).getVisibility());
        camera.findViewById(R.id.bt_retake_picture).performClick();
        answerCamera(camera, captureIntent(camera));
        assertTrue(idleUntil(() -> camera.findViewById(R.id.bt_submit).getVisibility() == View.VISIBLE));
        camera.findViewById(R.id.bt_submit).performClick();
        // With a photo but no fix yet, Submit only asks the user to wait for the location.
        assertEquals("Please Wait...Loading your location", ShadowToast.getTextOfLatestToast());

        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        // With both providers off, location retry sends the user to the location settings screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        camera.findViewById(R.id.bt_location_retry).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(camera).getNextStartedActivityForResult().intent.getAction());
        // None of these paths marked the roster in.
        assertEquals(0, roster(101).get("mark_in").getAsInt());
    }

    @Test
    public void aFailedUploadKeepsTheUserOnTheScreenAndRetryMarksIn() throws Exception {
        CameraActivity camera = openCamera();
        gpsFix(camera, 12.97, 77.59);
        answerCamera(camera, captureIntent(camera));
        assertTrue(idleUntil(() -> camera.findViewById(R.id.bt_submit).getVisibility() == View.VISIBLE));
        // BASE_URL is a static field that persists across the test run, so the base is saved in
        // order to restore it. The extra path segment makes the upload request fail.
        String base = UrlConstant.BASE_URL;
        UrlConstant.BASE_URL = base + "nowhere/";
        camera.findViewById(R.id.bt_submit).performClick();
        assertTrue(idleUntil(() -> popup(camera, "success") != null));
        assertEquals("Image Upload Failed Please Re-try", popupText(camera, "success"));
        // The failure keeps the camera screen open, so the user can retry.
        assertFalse(camera.isFinishing());
        assertEquals(0, roster(101).get("mark_in").getAsInt());

        // The base is restored first, so that the OK on the failure popup, which retries, can mark
        // the roster in.
        UrlConstant.BASE_URL = base;
        tap(camera, "success", R.id.tv_ok_exit);
        assertTrue(idleUntil(() -> roster(101).get("mark_in").getAsInt() == 1));
    }

    @Test
    public void aRosterAlreadyMarkedInGoesStraightToHealth() {
        // An existing attendance makes the camera screen forward without taking a photo.
        markedIn(101);
        CameraActivity camera = openCamera();
        assertTrue(idleUntil(camera::isFinishing));
        assertEquals(HardwareHealthActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertEquals(101, prefs().getLong("roster_id", 0));
        // Forwarding still stores the roster id, the user name and a non-zero in time in the
        // preferences.
        assertEquals("ops", prefs().getString("user_name", ""));
        assertTrue(prefs().getLong("in_time", 0) > 0);
    }

    @Test
    public void healthScreenShowsTheLocationAndItsVendorPos() {
        HardwareHealthActivity health = openHealth();
        // These counts come from the seeded location and vendor-POS data; for example, "1/3" means
        // 1 of 3.
        assertEquals("78", text(health.getWindow().getDecorView(), R.id.tv_cafe_health));
        assertEquals("1/3", text(health.getWindow().getDecorView(), R.id.tv_vendor_health));
        assertEquals("1/3", text(health.getWindow().getDecorView(), R.id.tv_cafe_tab_health));
        assertEquals("0/3", text(health.getWindow().getDecorView(), R.id.tv_roster_health));

        health.findViewById(R.id.tv_vendor_health).performClick();
        // The fragment and its list load asynchronously, so each step is null-checked until the
        // view exists and all three rows are laid out.
        assertTrue(idleUntil(() -> {
            Fragment pos = health.getSupportFragmentManager().findFragmentByTag("vendor_pos_health");
            RecyclerView list = pos == null || pos.getView() == null ? null : pos.getView().findViewById(R.id.vendorListView);
            return list != null && list.getAdapter() != null && list.getChildCount() == 3;
        }));
        View pos = health.getSupportFragmentManager().findFragmentByTag("vendor_pos_health").getView();
        RecyclerView list = pos.findViewById(R.id.vendorListView);
        assertEquals("Juice Bar", text(row(list, 0), R.id.tv_vendor_name));
        // The inactive vendor is listed first and the active ones after it.
        assertEquals("InActive", text(row(list, 0), R.id.tv_status));
        assertEquals("Active", text(row(list, 2), R.id.tv_status));
    }

    @Test
    public void markOutFromTheHealthScreenClosesTheRoster() {
        HardwareHealthActivity health = openHealth();
        health.findViewById(R.id.bt_attendance_out).performClick();
        // From the health screen the confirmation warns about leaving before time.
        assertEquals("Signing out from this site before time? Please Confirm.", popupText(health, "success"));
        tap(health, "success", R.id.tv_ok_exit);
        // The fix is fed after the confirmation, since mark-out sends the position with it.
        gpsFix(health, 12.98, 77.6);
        assertTrue(idleUntil(() -> roster(101).get("mark_out").getAsInt() == 1));
        assertTrue(idleUntil(() -> "Mark Out Successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(ConfigActivity.class.getName(), shadowOf(health).getNextStartedActivity().getComponent().getClassName());

        // Back on the health screen asks before exiting instead of leaving at once.
        health.onBackPressed();
        assertEquals("Do you want to exit?", popupText(health, "exit"));
    }

    @Test
    public void markOutFromTheRosterRowCompletesTheRow() {
        markedIn(101);
        ConfigActivity screen = rosters("ops");
        RecyclerView list = screen.findViewById(R.id.rv_location_name);
        assertEquals("Mark Out", text(row(list, 0), R.id.tv_mark_attendance_title));
        row(list, 0).findViewById(R.id.bt_attendance_out).performClick();
        // From the roster row the confirmation has no "before time" warning, unlike the one on the
        // health screen.
        assertEquals("Signing out from this site? Please Confirm.", popupText(screen, "success"));
        tap(screen, "success", R.id.tv_ok_exit);
        gpsFix(screen, 12.98, 77.6);
        // Once mark-out succeeds the row's title changes to Completed.
        assertTrue(idleUntil(() -> "Completed".equals(text(row(list, 0), R.id.tv_mark_attendance_title))));
        assertEquals(1, roster(101).get("mark_out").getAsInt());
    }

    /**
     * Row states by roster type: type 2 opens a row allowed_attendance_time (15) minutes before its
     * start and shows "Time Over" for a roster that ended unattended; type 1 shows "Completed" after
     * mark-out; type 3 lets a marked-out roster be chosen again for another attendance.
     */
    @Test
    public void rosterRowsFollowTheRosterTypeRules() {
        // Roster 101 started 120 minutes ago and ended a minute ago without attendance, so it
        // shows Time Over.
        roster(101).addProperty("start_min", -120);
        roster(101).addProperty("end_min", -1);
        // Adding minutesIntoHour() places roster 102's start 14 minutes after the current minute,
        // inside the 15-minute early window, so its row is enabled. At 16 minutes the row is
        // disabled.
        roster(102).addProperty("start_min", minutesIntoHour() + 14);
        RecyclerView list = rosters("ops").findViewById(R.id.rv_location_name);
        assertEquals("Time Over", text(row(list, 0), R.id.tv_mark_attendance_title));
        assertTrue(row(list, 1).isEnabled());
        roster(102).addProperty("start_min", minutesIntoHour() + 16);
        list = rosters("ops").findViewById(R.id.rv_location_name);
        assertFalse(row(list, 1).isEnabled());

        // Under type 1, a roster that is marked in and then marked out reads Completed.
        company().addProperty("roster_type", 1);
        markedIn(101);
        roster(101).addProperty("mark_out", 1);
        list = rosters("ops").findViewById(R.id.rv_location_name);
        assertEquals("Completed", text(row(list, 0), R.id.tv_mark_attendance_title));

        company().addProperty("roster_type", 3);
        // Under type 3 the end is moved to 480, so the roster is still open and a click on the
        // marked-out row is accepted.
        roster(101).addProperty("end_min", 480);
        list = rosters("ops").findViewById(R.id.rv_location_name);
        row(list, 0).performClick();
        assertTrue(prefs().getBoolean("allow_multiple_attendance", false));
    }

    /** A holder recycled for another roster shows that roster's state; a null list gives no rows. */
    @Test
    public void aRecycledRosterRowShowsItsOwnRostersState() {
        company().addProperty("roster_type", 1);
        markedIn(101);
        roster(101).addProperty("mark_out", 1);
        ConfigActivity screen = rosters("ops");
        RecyclerView list = screen.findViewById(R.id.rv_location_name);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        assertEquals("Completed", text(holder.itemView, R.id.tv_mark_attendance_title));
        // The holder of the completed row is rebound to the unmarked roster. Title, enabled state,
        // mark-in icon and mark-out button must all be reset from that roster's own data.
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals("Mark\nAttendance", text(holder.itemView, R.id.tv_mark_attendance_title));
        assertTrue(holder.itemView.isEnabled());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.iv_mark_in).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.bt_attendance_out).getVisibility());

        RostersResponse none = new Gson().fromJson("{\"data\":null}", RostersResponse.class);
        // A response whose data is null gives an adapter with zero items instead of an error.
        assertEquals(0, new MultiRosterListAdapter(screen, screen, none, null).getItemCount());
    }

    /** Recreated (a configuration change), the health screen has one fragment, for the chosen location. */
    @Test
    public void theHealthScreenRecreatedShowsItsLocationOnceWithoutADeadPopup() {
        ActivityController<HardwareHealthActivity> screen = healthScreen();
        // The tap opens a popup before the recreation, so the test checks that the popup does not
        // survive it.
        screen.get().findViewById(R.id.tv_cafe_health).performClick();
        assertTrue(idleUntil(() -> popup(screen.get(), "success") != null));
        screen.recreate();
        HardwareHealthActivity health = screen.get();
        assertTrue(idleUntil(() -> "78".equals(text(health.getWindow().getDecorView(), R.id.tv_cafe_health))));
        // One child in the container shows the location fragment was added only once after
        // recreation.
        assertEquals(1, ((ViewGroup) health.findViewById(R.id.fl_base_container)).getChildCount());
        assertTrue(idleUntil(() -> health.getSupportFragmentManager().findFragmentByTag("success") == null));
    }

    /** The vendor-POS lists parse into their own fields. */
    @Test
    public void vendorPosListsParseIntoTheirOwnFields() {
        // JSON keys active_list and inactive_list map to separate getters, and an empty array
        // gives an empty list.
        VendorPosHealths lists = new Gson().fromJson(
                "{\"active_list\":[{\"vendor_name\":\"Dosa Corner\"}],\"inactive_list\":[]}", VendorPosHealths.class);
        assertEquals("Dosa Corner", lists.getVendorPosActive().get(0).getVendorName());
        assertTrue(lists.getVendorPosInactive().isEmpty());
    }

    /** The roster dialog closes without a crash, and a recreated one closes itself. */
    @Test
    public void theRosterDialogClosesAndARecreatedOneClosesItself() {
        ActivityController<HardwareHealthActivity> screen = healthScreen();
        Roster roster = new Roster();
        roster.setLocationName("Cafe A");
        // The dialog uses the platform fragment manager, so pending transactions are run by hand
        // to show and dismiss it right away.
        SingleRosterDialog dialog = SingleRosterDialog.newInstance("Roster", "OK", null, roster);
        dialog.show(screen.get().getFragmentManager(), "roster");
        screen.get().getFragmentManager().executePendingTransactions();
        dialog.dismiss();
        screen.get().getFragmentManager().executePendingTransactions();

        SingleRosterDialog.newInstance("Roster", "OK", null, roster).show(screen.get().getFragmentManager(), "roster");
        screen.get().getFragmentManager().executePendingTransactions();
        // Recreating the activity brings the dialog back, and the test expects it to remove
        // itself.
        screen.recreate();
        assertTrue(idleUntil(() -> screen.get().getFragmentManager().findFragmentByTag("roster") == null));
    }

    // ---- helpers: the screens as the app joins them ----

    private ConfigActivity rosters(String user) {
        loginAs(user);
        ConfigActivity screen = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // The load counts as finished when the progress bar is GONE.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.pb_load).getVisibility() == View.GONE));
        RecyclerView list = screen.findViewById(R.id.rv_location_name);
        // The result is not asserted. The wait ends at once when there is no adapter (the
        // no-roster case) and otherwise waits until every item has a view, so row() can find any
        // holder.
        idleUntil(() -> list.getAdapter() == null || list.getChildCount() == list.getAdapter().getItemCount());
        return screen;
    }

    private ConfigActivity chooseFirstRoster() {
        ConfigActivity screen = rosters("ops");
        RecyclerView list = screen.findViewById(R.id.rv_location_name);
        row(list, 0).performClick();
        assertTrue(idleUntil(() -> popup(screen, "success") != null));
        return screen;
    }

    private CameraActivity openCamera() {
        ConfigActivity screen = chooseFirstRoster();
        tap(screen, "success", R.id.tv_ok_exit);
        Intent next = shadowOf(screen).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        // Waits until the screen has either finished (the marked-in path forwards) or queued its
        // capture intent, so callers can use either path.
        idleUntil(() -> camera.isFinishing() || shadowOf(camera).peekNextStartedActivityForResult() != null);
        return camera;
    }

    private HardwareHealthActivity openHealth() {
        return healthScreen().get();
    }

    private ActivityController<HardwareHealthActivity> healthScreen() {
        markedIn(101);
        CameraActivity camera = openCamera();
        // healthScreen marked the roster in, so the camera screen's next started activity is the
        // health screen.
        Intent next = shadowOf(camera).getNextStartedActivity();
        ActivityController<HardwareHealthActivity> screen = Robolectric.buildActivity(HardwareHealthActivity.class, next).setup();
        HardwareHealthActivity health = screen.get();
        // The main container turns visible only after the health data has loaded.
        assertTrue(idleUntil(() -> health.findViewById(R.id.rl_main_container).getVisibility() == View.VISIBLE));
        return screen;
    }

    private static Intent captureIntent(Activity camera) {
        // Consumes the next for-result intent, so each call takes the next capture request.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        return capture;
    }

    /** Marks the roster in on the stand-in, as an earlier mark-in would have. */
    private void markedIn(long rosterId) {
        JsonObject roster = roster(rosterId);
        roster.addProperty("mark_in", 1);
        JsonObject a = new JsonObject();
        // The attendance copies the roster's user_id and is dated 600 s, ten minutes, before now.
        a.add("user_id", roster.get("user_id"));
        a.addProperty("roster_id", rosterId);
        a.addProperty("device_id", "dev-1");
        a.addProperty("attendance_time", Store.now() - 600);
        Store.insert("attendances", a);
    }

    private static JsonObject roster(long id) {
        return Store.find("rosters", "roster_id", id);
    }

    private static JsonObject company() {
        return Store.find("companies", "id", 1);
    }

    private static int minutesIntoHour() {
        // Store.now() is in seconds. For example, now % 3600 = 1530 gives 25 minutes into the
        // hour.
        return (int) (Store.now() % 3600 / 60);
    }

    private static View row(RecyclerView list, int position) {
        // The holder is null when the position has not been laid out, and the message names the
        // missing row.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View popup(FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null until the tagged fragment exists and has a view.
        return f == null ? null : f.getView();
    }

    private static String popupText(FragmentActivity activity, String tag) {
        // Waits for the popup to appear, then reads its title text.
        assertTrue(idleUntil(() -> popup(activity, tag) != null));
        return text(popup(activity, tag), R.id.tv_title);
    }

    private static void tap(FragmentActivity activity, String tag, int button) {
        popup(activity, tag).findViewById(button).performClick();
        // The condition holds at once, so this only gives idleUntil its single pass to run work
        // queued by the click before the caller checks results.
        idleUntil(() -> true);
    }
}
