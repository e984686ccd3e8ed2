package ops.hungerbox.com.hungerboxops.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonSerializer;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.Attendance;
import ops.hungerbox.com.hungerboxops.model.RostersResponse;
import ops.hungerbox.com.hungerboxops.model.db.DbSqliteHandler;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.service.AlarmService;

/**
 * Device checks and app-wide actions shared by many screens.
 */
public class AppUtil {

    private static final String TAG = "AppUtil";

    /**
     * True when the device takes its date and time from the network.
     */
    public static boolean isTimeAutomatic(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * Shows (and returns) a popup that asks to switch on automatic date and time; its positive
     * button opens the date settings. The activity must be a FragmentActivity.
     */
    public static GenericPopUpFragment showAutomaticTimePopUp(final Activity activity) {
        GenericPopUpFragment fragment = GenericPopUpFragment.newInstance("Please turn on automatic date and time",
                "Settings", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onPositiveInteraction() {
                        activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                    }

                    @Override
                    public void onNegativeInteraction() {
                    }
                });
        fragment.setCancelable(false);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "automatic_time").commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Tells the server that this session ends. The token is read at once, so the preferences may
     * be cleared right after; the answer is not waited for.
     */
    public static void doLogoutServer(Context context) {
        new SimpleHttpAgent<Object>(context, UrlConstant.LOGOUT_URL, null, null, Object.class).post("{}");
    }

    /**
     * Cancels the repeating location alarm that {@link AlarmService} arms, and stops the service.
     */
    public static void stopAlarm(Context context) {
        PendingIntent alarmIntent = AlarmService.alarmIntent(context);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
        alarmIntent.cancel();
        context.stopService(new Intent(context, AlarmService.class));
    }

    /**
     * The device id sent with attendance: the Wi-Fi MAC address where the system shows it,
     * otherwise the Android id.
     */
    public static String macAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (!networkInterface.getName().equalsIgnoreCase("wlan0") || mac == null) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                if (!builder.toString().equals("02:00:00:00:00:00")) {
                    return builder.toString();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "no network interfaces", e);
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the location fixes kept on the device while there was no network to the server, one
     * request each, and removes each one the server took. A fix that fails stays for the next time.
     */
    public static void dataSendService(Context context) {
        final Context appContext = context.getApplicationContext();
        DbSqliteHandler db = new DbSqliteHandler(appContext);
        List<Attendance> kept = db.getAllLocation();
        db.close();
        for (final Attendance attendance : kept) {
            attendance.setLocationFeed(true);
            new SimpleHttpAgent<RostersResponse>(appContext, UrlConstant.LOCATION_DETAILS, new ResponseListener<RostersResponse>() {
                @Override
                public void response(RostersResponse response) {
                    DbSqliteHandler db = new DbSqliteHandler(appContext);
                    db.removeLocation(attendance);
                    db.close();
                }
            }, new ContextErrorListener() {
                @Override
                public void handleError(int code, String message) {
                    Log.e(TAG, "kept location not sent: " + code + " " + message);
                }
            }, RostersResponse.class).post(attendance, new HashMap<String, JsonSerializer>());
        }
    }
}
