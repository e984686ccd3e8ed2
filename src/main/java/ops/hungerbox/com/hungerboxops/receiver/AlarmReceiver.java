/*
 * Periodic alarm handler that, once more than ten minutes have passed since the server last
 * accepted a location, fetches the site's checklists to warn about ones ending soon and reports
 * one GPS fix for the current roster. onReceive loads the roster, location, user and last-send
 * time from the "share_pref" preferences into fields. The network callbacks later read those
 * fields, so onReceive must run before either request. A successful location post writes the new
 * send time back to preferences. On a timeout or lost connection, the fix is queued in the local
 * SQLite store and the user is pointed to the system settings.
 */
package ops.hungerbox.com.hungerboxops.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.JsonSerializer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.activity.ConfigActivity;
import ops.hungerbox.com.hungerboxops.checklist.model.Checklist;
import ops.hungerbox.com.hungerboxops.model.Attendance;
import ops.hungerbox.com.hungerboxops.model.RostersResponse;
import ops.hungerbox.com.hungerboxops.model.db.DbSqliteHandler;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.service.LocationService;
import ops.hungerbox.com.hungerboxops.util.AppUtil;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Every value is reloaded on each broadcast. A key that was never saved yields 0 or an
        // empty string, and a zero last-send time passes the ten-minute check below.
        SharedPreferences pref = context.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        rosterId = pref.getLong("roster_id", 0);
        endTime = pref.getLong("END_TIME_SEC", 0);
        locationId = pref.getLong("locationId", 0);
        userName = pref.getString("user_name", "");
        lastSendLocationTime = pref.getLong("last_send_location_time", 0);
        mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        macAddr = AppUtil.macAddress(context);
        Log.e(TAG, "receiver called");
        // at most once every 10 minutes since the last location was sent
        if (Calendar.getInstance().getTimeInMillis() - lastSendLocationTime > 600000L) {
            // Example: a last send at 1,000,000 ms and a clock of 1,500,000 ms differ by 500,000,
            // which is not above 600,000, so neither call below runs on that alarm.
            getCheckListData(context);
            startLocationChange(context);
        }

    }

    /**
     * Starts location updates and sends only the first fix that arrives while the ten-minute gap
     * still holds. It then detaches the listener and stops updates, so no further fix is posted
     * through this LocationService.
     */
    private void startLocationChange(Context context) {
        final LocationService locationService = new LocationService();
        locationService.setupLocationManager(context);
        locationService.setLocationCallbackListener(new LocationService.LocationCallback() {
            @Override
            public void onLocationReceived(double latitude, double longitude) {
                // Re-checks against the last-send time loaded in onReceive. A successful post does
                // not update this field, so removing the listener below is what stops repeated
                // sends.
                if (Calendar.getInstance().getTimeInMillis() - lastSendLocationTime > 600000L) {
                    sendLocationToServer(latitude, longitude, context);
                    locationService.setLocationCallbackListener(null);
                    locationService.destroyLocationUpdater();
                }
            }
        });
        locationService.startLocationServiceForLocation(context);
    }


    /**
     * Posts an Attendance record flagged as a location feed, carrying the id from
     * AppUtil.macAddress and the roster and location ids read in onReceive. Only the arrival of a
     * response matters; its body is not inspected.
     */
    private void sendLocationToServer(final double latitude, final double longitude, final Context context) {
        final Attendance attendance = new Attendance();
        attendance.setDeviceId(macAddr);
        attendance.setLatitude(latitude);
        attendance.setLongitude(longitude);
        attendance.setLocationId(locationId);
        attendance.setRosterId(rosterId);
        attendance.setLocationFeed(true);
        String url = UrlConstant.LOCATION_DETAILS;
        new SimpleHttpAgent<>(context, url, new ResponseListener<RostersResponse>() {
            @Override
            public void response(RostersResponse response) {
                SharedPreferences pref = context.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Saving the time of success is what gates the ten-minute check in the next
                // alarm's onReceive.
                editor.putLong("last_send_location_time", Calendar.getInstance().getTimeInMillis());
                editor.apply();
                Log.e(TAG, "current location send");
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String message) {
                // Only timeouts and missing connectivity queue the fix offline and raise the
                // settings notification. Any other error is just logged, apart from the roster
                // message check below.
                if (statusCode == TIMED_OUT || statusCode == NO_NET_CONNECTION) {
                    Log.e(TAG, "Location Not Send");
                    // keep the location offline, at most one entry per 10 minutes
                    DbSqliteHandler db = new DbSqliteHandler(context);
                    // A fix with a zero latitude or longitude is not stored.
                    if (latitude != 0 && longitude != 0) {
                        if (db.getAllLocation().size() > 0) {
                            // Compares against the last row returned by getAllLocation. For
                            // example, a row at 5,000,000 ms and a clock of 5,400,000 ms differ by
                            // 400,000, so no new row is added.
                            long previousTimeStamp = db.getAllLocation().get((db.getAllLocation().size()) - 1).getOfflineTime();
                            long currTimeStamp = Calendar.getInstance().getTimeInMillis();
                            if ((currTimeStamp - previousTimeStamp) > 600000L) {
                                db.addLocation(new Attendance(userName, macAddr, latitude, longitude, locationId, rosterId, Calendar.getInstance().getTimeInMillis()));
                            }
                        } else {
                            db.addLocation(new Attendance(userName, macAddr, latitude, longitude, locationId, rosterId, Calendar.getInstance().getTimeInMillis()));
                        }
                    }
                    Log.e(TAG, "database size " + String.valueOf(db.getAllLocation().size()));
                    db.close();
                    // Mode 1 makes the notification open the system settings screen.
                    sendNotification(context, "ERROR ALERT", "Please Turn On Your Internet Connection and GPS ", 1);
                }
                Log.e(TAG, message);

                // This message calls AppUtil.stopAlarm whatever the status code was, including
                // after the offline handling above.
                if (message.equals("Invalid Roster")) {
                    AppUtil.stopAlarm(context);
                }

            }

        }, RostersResponse.class)
                .post(attendance, new HashMap<String, JsonSerializer>());
    }

    private static final String TAG = "AlarmReceiver";

    /*
 get check list data API call
  */
    private void getCheckListData(final Context context) {
        // Location id is read fresh from preferences into a local that shadows the field, then
        // replaces the {cid} placeholder. With no saved id, the URL carries 0.
        SharedPreferences pref = context.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        long locationId = pref.getLong("locationId", 0);
        String url = UrlConstant.CHECKLIST.replace("{cid}", "" + locationId);
        new SimpleHttpAgent<>(context, url, new ResponseListener<Checklist>() {
            @Override
            public void response(Checklist response) {
                // A null or empty response produces no notification. Request failures reach the
                // empty handler below and are dropped.
                if (null != response && response.getData().size() > 0) {
                    setCheckListData(response.getData(), context);
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String message) {
            }

        }, Checklist.class).get();
    }

    /**
     * Collects, for each checklist set, the end time of the first question set whose window is
     * open now. It then counts how many of those end within forty minutes.
     */
    private void setCheckListData(List<Checklist.CheckListData> checkListData, Context context) {
        ArrayList<Long> endTimeList = new ArrayList<>();

        // The server-supplied seconds from the first entry, scaled to milliseconds, serve as the
        // clock, so the device clock plays no part here. The list is non-empty because the caller
        // checks its size.
        currentTime = checkListData.get(0).getCurrentTime() * 1000;
        Log.e("currentTime", "" + currentTime);
        for (Checklist.CheckListData taskListData : checkListData) {
            if (taskListData != null && taskListData.getCheckListSet() != null && taskListData.getCheckListSet().getCheckListSetData() != null && taskListData.getCheckListSet().getCheckListSetData().size() > 0) {
                List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData> checkListSetDataList = taskListData.getCheckListSet().getCheckListSetData();
                for (int i = 0; i < checkListSetDataList.size(); i++) {
                    // The inner scan breaks at the first open window, so each set contributes at
                    // most one end time.
                    List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData.ChecklistQuestionSetList.CheckListSetData> checkListSetDataArrayList = checkListSetDataList.get(i).getChecklistQuestionSetList().getCheckListSetData();
                    for (int j = 0; j < checkListSetDataArrayList.size(); j++) {
                        // The window excludes both ends, and question sets with zero questions are
                        // skipped.
                        if (currentTime > ((checkListSetDataArrayList.get(j).getStart_time() * 1000)) && currentTime < ((checkListSetDataArrayList.get(j).getEnd_time() * 1000)) && checkListSetDataArrayList.get(j).getTotal_questions() != 0) {

                            endTimeList.add(checkListSetDataArrayList.get(j).getEnd_time() * 1000);
                            break;
                        }
                    }
                }
            }
        }
        // count checklists ending within the next 40 minutes
        int totalTaskLive = 0;
        for (long elem : endTimeList) {
            // Example: a clock of 1,000 s and an end of 2,800 s give 2,800,000 - 1,000,000 =
            // 1,800,000 ms, under 2,400,000, so it counts. An end of 3,500 s gives 2,500,000 and
            // does not count.
            if ((elem - currentTime) < 2400000L) {
                totalTaskLive++;
            }
        }

        Log.e("total_live_Task", "" + totalTaskLive);
        if (totalTaskLive > 0) {
            sendNotification(context, "Checklist Ending Soon!", "You have " + totalTaskLive + " checklist to fill.", 0);
        }
    }


    int count = 0;
    String userName;
    String macAddr;
    /**
     * currentTime holds server time in milliseconds set by setCheckListData; rosterId and endTime
     * are filled in onReceive.
     */
    long rosterId, endTime, currentTime;
    private static final int CHANNEL_ID = 3456;
    long locationId;

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * ChecklistNotificationReceiver uses the same channel id, so both post into one channel on
     * Android O and later.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private NotificationManager mgr = null;
    long lastSendLocationTime;


    // mode 0 opens the checklist screen, any other mode opens the system settings
    private void sendNotification(Context context, String titleName, String body, int mode) {
        Intent intent = null;
        PendingIntent pIntent;
        if (mode == 0) {
            intent = new Intent(context, ConfigActivity.class);
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            intent = new Intent(Settings.ACTION_SETTINGS);
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle(titleName)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pIntent);

        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O. Creating a channel whose id already exists does not
        // add a second one, so repeating this on every call is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "Checklist and Location Setting";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // Configure the notification channel.
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Every notification here uses id 0, so a location error and a checklist warning replace
        // each other rather than stacking.
        mNotificationManager.notify(0, mBuilder.build());

    }


}
