/*
 * Holds a list of attendance records along with a roster id and device id, and has two static
 * helpers that fetch this payload over HTTP. Each helper builds a GET URL and hands it to a
 * SimpleHttpAgent along with AttendancesResponse.class, so the reply is parsed into this type. The
 * agent's success and failure callbacks are passed straight on to the caller's listeners. Results
 * arrive only through those listeners, never as a return value.
 */
package ops.hungerbox.com.hungerboxops.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class AttendancesResponse {
    @SerializedName("data")
    ArrayList<Attendance> attendances;
    @SerializedName("roster_id")
    long rosterId;
    @SerializedName("device_id")
    String deviceId;

    public ArrayList<Attendance> getAttendances() {
        return attendances;
    }

    public void setAttendances(ArrayList<Attendance> attendances) {
        this.attendances = attendances;
    }

    public long getRosterId() {
        return rosterId;
    }

    public void setRosterId(long rosterId) {
        this.rosterId = rosterId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Fetches attendance for a single location. The parsed response goes to
     * attendancesResponseListener, and any error code and description go unchanged to
     * errorListener.
     */
    public static void getAttendanceForLocation(Context context, long locationId, final ResponseListener<AttendancesResponse> attendancesResponseListener, final ContextErrorListener errorListener) {
        // The location id is appended as a plain query value, so id 42 gives ATTENDANCE_URL +
        // "?location_id=42".
        String url = UrlConstant.ATTENDANCE_URL + "?location_id=" + locationId;
        SimpleHttpAgent<AttendancesResponse> httpAgent = new SimpleHttpAgent<>(context, url,new ResponseListener<AttendancesResponse>() {
            @Override
            public void response(AttendancesResponse attendancesResponse) {
                attendancesResponseListener.response(attendancesResponse);
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorDescription) {
                errorListener.handleError(errorCode,errorDescription);
            }
        }, AttendancesResponse.class);

        // Nothing is sent until get() is called. The listeners above are only invoked when the
        // agent reports back.
        httpAgent.get();
    }

    /**
     * Fetches attendance across a date range. The date strings are placed in the query exactly as
     * given, with no formatting or validation, so the caller must supply them in the form the
     * server expects.
     */
    public static void getAttendanceForDate(Context context, String fromDate, String endDate, String locationId,
                                            final ResponseListener<AttendancesResponse> attendancesResponseListener,
                                            final ContextErrorListener errorListener) {
        // "history=1" is always appended, so this request differs from the per-location one both
        // in its query keys and in that flag.
        String url = UrlConstant.ATTENDANCE_URL + "?from_date=" + fromDate + "&to_date=" + endDate + "&history=1";
        SimpleHttpAgent<AttendancesResponse> httpAgent = new SimpleHttpAgent<>(context, url,new ResponseListener<AttendancesResponse>() {
            @Override
            public void response(AttendancesResponse attendancesResponse) {
                attendancesResponseListener.response(attendancesResponse);
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorDescription) {
                // Failures are logged under the "attendance_view" tag before being passed on,
                // which the per-location helper does not do.
                Log.e("attendance_view",errorDescription);
                errorListener.handleError(errorCode,errorDescription);
            }
        }, AttendancesResponse.class);

        httpAgent.get();
    }
}
