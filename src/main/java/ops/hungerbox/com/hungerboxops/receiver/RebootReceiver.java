/*
 * After a device restart, asks the server whether attendance for the stored roster has been marked
 * out. If it has not, and AlarmService is not already running, it starts AlarmService. Other
 * broadcast actions are only logged.
 */
package ops.hungerbox.com.hungerboxops.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import ops.hungerbox.com.hungerboxops.model.LocationMarkOut;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.service.AlarmService;
import ops.hungerbox.com.hungerboxops.util.AppUtil;

public class RebootReceiver extends BroadcastReceiver {

    /**
     * Loaded from preferences on each broadcast. It is 0 when no roster was saved and is sent as
     * is in the query.
     */
    long rosterId;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = context.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        rosterId = pref.getLong("roster_id", 0);

        if (intent != null) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                Log.d("receiver", "device reboot");
                checkForMarkOut(context);
            }
            Log.d("receiver", intent.getAction());
        }


    }

    private void checkForMarkOut(final Context context) {

        // The roster id goes in as a query parameter; for example, roster 42 yields CHECK_MARK_OUT
        // followed by ?roster_id=42.
        String url = UrlConstant.CHECK_MARK_OUT + "?roster_id=" + rosterId;
        new SimpleHttpAgent<>(context, url, new ResponseListener<LocationMarkOut>() {
            @Override
            public void response(LocationMarkOut response) {

                if (!response.isAttendanceMarkOut()) {

                    // The running check means an active AlarmService gets no further start request
                    // from this receiver.
                    if (!AppUtil.isMyServiceRunning(AlarmService.class, context)) {
                        Intent mServiceIntent = new Intent(context, AlarmService.class);
                        context.startService(mServiceIntent);
                    }
                }

                Log.e("CHECK", String.valueOf(response.isAttendanceMarkOut()));
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String message) {
                // Failures are only logged, so a reboot without network does not lead this
                // receiver to start AlarmService.
                Log.e("taylor", message);
            }
        }, LocationMarkOut.class).get();
    }
}
