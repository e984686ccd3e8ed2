/*
 * Receiver whose onReceive takes no action. Its private helper builds a high-importance
 * notification with fixed title and text that opens the system settings when tapped.
 */
package ops.hungerbox.com.hungerboxops.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import ops.hungerbox.com.hungerboxops.R;

public class ChecklistNotificationReceiver extends BroadcastReceiver {

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * Same channel id "10001" as AlarmReceiver, so on Android O and later both receivers post into
     * a single channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID ="10001";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
    /**
     * Posted under id 0 whatever notificationId holds, so it replaces any id-0 notification from
     * this app, including AlarmReceiver's.
     */
    private void showNotification(int notificationId, Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle("hello")
                .setContentText("world")
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pIntent);

        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channel setup applies only from Android O. On older versions the builder's sound is
        // used, and the light and vibration settings below are not applied.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "NOTIFICATION_CHANNEL_NAME";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

            mNotificationManager.createNotificationChannel(mChannel);
        }

        mNotificationManager.notify(0, mBuilder.build());

    }
}
