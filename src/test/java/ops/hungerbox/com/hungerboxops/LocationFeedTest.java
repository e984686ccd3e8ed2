/*
 * Tests the app's background location feed with Robolectric. A mark-in arms a repeating alarm
 * through AlarmService. Firing that alarm's PendingIntent, followed by a GPS fix, makes the app
 * post the fix to the server's location_feed table, or keep it in the local SQLite table when the
 * server cannot be reached. Each test sets up state first, either by marking in through the roster
 * and camera screens or by writing roster_id and locationId into preferences, and only then starts
 * the service or fires the alarm. Results are read back from the shadow AlarmManager and
 * NotificationManager, from DbSqliteHandler and from the Store tables.
 */
package ops.hungerbox.com.hungerboxops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import ops.hungerbox.com.hungerboxops.activity.CameraActivity;
import ops.hungerbox.com.hungerboxops.activity.ConfigActivity;
import ops.hungerbox.com.hungerboxops.model.db.DbSqliteHandler;
import ops.hungerbox.com.hungerboxops.service.AlarmService;
import stub.server.Store;

/**
 * Issue 5: the background location feed. The alarm is fired as the device fires it (the broadcast of
 * the armed PendingIntent), the GPS fix comes through the location manager.
 */
public class LocationFeedTest extends AppTestBase {

    @Before
    public void device() {
        // The app is given location and camera permissions, and automatic time is switched on in
        // global settings, before any screen or service of a test runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    @Test
    public void markingInArmsTheAlarmAndAFiredAlarmSendsTheFix() throws Exception {
        markInThroughTheApp();
        runStartedService();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm repeats every 30 × 60000 = 1,800,000 ms, that is thirty minutes.
        assertEquals(30 * 60000L, alarm.interval);

        // Sending the armed PendingIntent plays the system firing the alarm; the GPS fix is
        // delivered only after the queued work has run.
        alarm.operation.send();
        idleUntil(() -> true);
        gpsFix(app, 12.95, 77.61);
        // last_send_location_time stays 0 until a fix has been sent, so the wait keys on it
        // turning positive.
        assertTrue(idleUntil(() -> prefs().getLong("last_send_location_time", 0) > 0));
        assertEquals(1, feed(101).size());
        assertEquals(77.61, feed(101).get(0).get("longitude").getAsDouble(), 1e-6);
    }

    @Test
    public void withoutNetworkTheFixIsKeptAndSentAfterMarkOut() throws Exception {
        openRoster(101);
        prefs().edit().putLong("roster_id", 101).putLong("locationId", 10).commit();
        // The service is started directly with startId 1 instead of through the screens, so this
        // test relies only on the preferences just written and the roster opened on the server.
        Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class)).create().startCommand(0, 1);
        // A loopback address on port 1 makes the app's requests fail to connect, which plays a
        // device with no network.
        pointAt(app, "http://127.0.0.1:1/");
        fire();
        gpsFix(app, 12.95, 77.61);
        assertTrue(idleUntil(() -> kept() == 1));
        // The failed send both stores the fix locally and raises a notification titled "ERROR
        // ALERT".
        assertEquals("ERROR ALERT", title(notification()));

        pointAt(app, server.url());
        ConfigActivity screen = rosters();
        row(screen, 0).findViewById(R.id.bt_attendance_out).performClick();
        tapOk(screen);
        // Mark-out asks for its own GPS fix; once it is given, the kept fix is posted and the
        // local table ends empty.
        gpsFix(app, 12.98, 77.6);
        assertTrue(idleUntil(() -> feed(101).size() == 1 && kept() == 0));
        assertEquals(1, roster(101).get("mark_out").getAsInt());
        // A positive offline_time shows the posted row came from the fix kept offline.
        assertTrue(feed(101).get(0).get("offline_time").getAsLong() > 0);

        // the mark-out also stops the feed: the service it starts cancels the alarm
        Intent stop = shadowOf(app).getNextStartedService();
        assertTrue(stop.getBooleanExtra("end_time_flag", false));
        // getNextStartedService takes the service start made by the mark-out off the shadow's
        // queue; running it with end_time_flag set leaves no alarm scheduled.
        Robolectric.buildService(AlarmService.class, stop).create().startCommand(0, 2);
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void anInvalidRosterAnswerStopsTheAlarm() throws Exception {
        loginAs("ops");
        // No openRoster call is made for roster 102, unlike the tests that use 101; after the fix
        // the alarm is gone and nothing is posted for 102.
        prefs().edit().putLong("roster_id", 102).putLong("locationId", 11).commit();
        Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class)).create().startCommand(0, 1);
        fire();
        gpsFix(app, 12.95, 77.61);
        assertTrue(idleUntil(() -> alarms().getNextScheduledAlarm() == null));
        assertTrue(feed(102).isEmpty());
    }

    @Test
    public void aChecklistEndingWithin40MinutesIsAnnounced() throws Exception {
        loginAs("ops");
        prefs().edit().putLong("roster_id", 101).putLong("locationId", 10).commit();
        // No GPS fix is given here: the fired alarm alone raises the checklist notification.
        fire();
        assertTrue(idleUntil(() -> notification() != null));
        assertEquals("Checklist Ending Soon!", title(notification()));
        assertEquals("You have 1 checklist to fill.",
                shadowOf(notification()).getContentText().toString());
    }

    @Test
    public void afterABootWithTheRosterStillOpenTheAlarmIsArmedAgain() {
        openRoster(101);
        prefs().edit().putLong("roster_id", 101).commit();
        // Only roster_id is in preferences; the boot broadcast must lead to a service start, and
        // running that start arms the alarm again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
        runStartedService();
        assertNotNull(alarms().getNextScheduledAlarm());
    }

    /**
     * The 10-minute gate: an alarm within 10 minutes of the last sent fix sends nothing, and a fix kept
     * offline is not kept again within 10 minutes of the last kept one.
     */
    @Test
    public void fixesAreSentAndKeptAtMostOnceIn10Minutes() throws Exception {
        openRoster(101);
        prefs().edit().putLong("roster_id", 101).putLong("locationId", 10)
                .putLong("last_send_location_time", System.currentTimeMillis() - 60000).commit();
        // The last send was 60 s ago, inside the 10-minute gate, so this fix must not be posted;
        // the single row checked below proves it.
        fire();
        gpsFix(app, 12.95, 77.61);
        // Clearing the last send time opens the gate for the next alarm.
        prefs().edit().putLong("last_send_location_time", 0).commit();
        fire();
        gpsFix(app, 12.96, 77.62);
        assertTrue(idleUntil(() -> prefs().getLong("last_send_location_time", 0) > 0));
        assertEquals(1, feed(101).size());

        prefs().edit().putLong("last_send_location_time", 0).commit();
        pointAt(app, "http://127.0.0.1:1/");
        // Both passes fail to send; each raises a notification, which is cancelled so the next
        // wait sees a fresh one, but only the first pass may keep its fix.
        for (int i = 0; i < 2; i++) {
            fire();
            gpsFix(app, 12.95, 77.61);
            assertTrue(idleUntil(() -> notification() != null));
            notifications().cancelAll();
        }
        assertEquals(1, kept());
    }

    // ---- the app's screens and the device's part ----

    /** Logs in and marks roster 101 in on the roster and camera screens, camera and GPS played. */
    private void markInThroughTheApp() throws Exception {
        ConfigActivity screen = rosters();
        // Clicking the first roster row opens the "success" popup; OK then starts the camera
        // screen.
        row(screen, 0).performClick();
        assertTrue(idleUntil(() -> popup(screen) != null));
        tapOk(screen);
        // Robolectric does not launch started activities itself, so the camera screen is built
        // from the intent the roster screen started.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The camera screen asks for a picture with startActivityForResult; the fix is given
        // before the picture is returned.
        assertTrue(idleUntil(() -> shadowOf(camera).peekNextStartedActivityForResult() != null));
        gpsFix(camera, 12.97, 77.59);
        answerCamera(camera, shadowOf(camera).getNextStartedActivityForResult().intent);
        assertTrue(idleUntil(() -> camera.findViewById(R.id.bt_submit).getVisibility() == View.VISIBLE));
        camera.findViewById(R.id.bt_submit).performClick();
        // The wait ends only when the server row shows mark_in 1 and the app has started a
        // service, which runStartedService then takes.
        assertTrue(idleUntil(() -> roster(101).get("mark_in").getAsInt() == 1 && shadowOf(app).peekNextStartedService() != null));
    }

    /** The roster is marked in on the stand-in, as an earlier mark-in left it; the user is logged in. */
    private void openRoster(long rosterId) {
        loginAs("ops");
        // Marks the roster in directly on the Store row, without the camera flow.
        roster(rosterId).addProperty("mark_in", 1);
    }

    private ConfigActivity rosters() {
        loginAs("ops");
        ConfigActivity screen = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_location_name);
        // Waits until the adapter exists and every item is laid out as a child, so row() can find
        // view holders by position.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount()));
        return screen;
    }

    private static View row(ConfigActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rv_location_name);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // must wait as rosters() does.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View popup(FragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("success");
        // Gives null both while the "success" fragment is absent and before its view is made.
        return f == null ? null : f.getView();
    }

    private static void tapOk(FragmentActivity activity) {
        assertTrue(idleUntil(() -> popup(activity) != null));
        popup(activity).findViewById(R.id.tv_ok_exit).performClick();
        idleUntil(() -> true);
    }

    /** Runs the service that the app started last, as the system would. */
    private void runStartedService() {
        // Takes the oldest unread service start off the shadow's queue, so each started service is
        // run at most once.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The device firing the alarm: the broadcast of the alarm's PendingIntent. */
    private void fire() throws Exception {
        // Sends the alarm's PendingIntent built by AlarmService itself, so it works even when no
        // alarm has been scheduled in the shadow AlarmManager.
        AlarmService.alarmIntent(app).send();
        idleUntil(() -> true);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        // Only the first posted notification is looked at; tests cancel all notifications when
        // they need to see a later one.
        return all.isEmpty() ? null : all.get(0);
    }

    private static String title(Notification notification) {
        return shadowOf(notification).getContentTitle().toString();
    }

    private int kept() {
        // A new handler is opened and closed on each call, so each count reads the current rows of
        // the local table.
        DbSqliteHandler db = new DbSqliteHandler(app);
        int n = db.getAllLocation().size();
        db.close();
        return n;
    }

    private static List<JsonObject> feed(long rosterId) {
        // All location_feed rows on the server whose roster_id matches.
        return Store.where("location_feed", "roster_id", rosterId);
    }

    private static JsonObject roster(long id) {
        return Store.find("rosters", "roster_id", id);
    }
}
