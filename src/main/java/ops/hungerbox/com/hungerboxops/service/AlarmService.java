package ops.hungerbox.com.hungerboxops.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.receiver.AlarmReceiver;
import ops.hungerbox.com.hungerboxops.util.AppUtil;

/**
 * Arms the repeating alarm that fires {@link AlarmReceiver} every location_feed_interval minutes
 * of the config while a roster is open. Started with the "end_time_flag" extra, it cancels the
 * alarm and stops.
 */
public class AlarmService extends Service {

    /**
     * The broadcast the alarm sends. Arming and cancelling both use this one.
     */
    public static PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("end_time_flag", false)) {
            AppUtil.stopAlarm(this);
            stopSelf();
            return START_NOT_STICKY;
        }
        long interval = DbHandler.getDbHandler(this).getConfig().getLocation_feed_interval() * 60000L;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
                alarmIntent(this));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
