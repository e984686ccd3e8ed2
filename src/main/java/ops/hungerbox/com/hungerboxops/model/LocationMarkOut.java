/*
 * Gson model of the "attendance_mark_out" integer setting, exposed to callers as a boolean.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class LocationMarkOut {

    @SerializedName("attendance_mark_out")
    private int attendanceMarkOut;

    public boolean isAttendanceMarkOut() {
        // Any non-zero value counts as true, so 2 reads as true just as 1 does.
        return attendanceMarkOut == 0 ? false : true;
    }

    public void setAttendanceMarkOut(boolean attendanceMarkOut) {
        // Writes only 0 or 1 back.
        if (attendanceMarkOut){
            this.attendanceMarkOut = 1;
        }else {
            this.attendanceMarkOut = 0;
        }
    }
}
