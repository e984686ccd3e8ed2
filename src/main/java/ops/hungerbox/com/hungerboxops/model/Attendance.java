/*
 * Gson model used in both directions: it parses attendance records from the server and builds
 * request bodies for mark-ins, mark-outs and location fixes. With Gson's default settings, null
 * strings are left out of the JSON, while unset numbers and booleans are sent as 0 and false.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * One attendance record, or a mark-in, mark-out or location fix sent for a roster. Times are
 * epoch seconds except offlineTime, the epoch milliseconds at which a fix was kept offline.
 * Sorting puts the latest attendance first.
 */
public class Attendance implements Comparable<Attendance> {
    @SerializedName("username")
    String username;
    @SerializedName("device_id")
    String deviceId;
    @SerializedName("image_url")
    String imageUrl;
    @SerializedName("latitude")
    double latitude;
    @SerializedName("longitude")
    double longitude;
    @SerializedName("location_id")
    long locationId;
    @SerializedName("roster_id")
    long rosterId;
    @SerializedName("attendance_time")
    long attendanceTime;
    @SerializedName("start_time")
    long startTime;
    @SerializedName("company_name")
    String companyName;
    @SerializedName("location_name")
    String locationName;
    @SerializedName("on_leave")
    int onLeave;
    /**
     * There is no getter, and it is sent as false unless it is set.
     */
    @SerializedName("attendance_logout")
    boolean attendanceLogout;
    @SerializedName("location_feed")
    boolean locationFeed;
    @SerializedName("offline_time")
    long offlineTime;

    /**
     * Gson builds parsed records through this constructor, so keys missing from the JSON keep
     * their default values.
     */
    public Attendance() {
    }

    /**
     * A location fix kept on the device while it could not be sent.
     */
    public Attendance(String username, String deviceId, double latitude, double longitude, long locationId, long rosterId, long offlineTime) {
        this.username = username;
        this.deviceId = deviceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationId = locationId;
        this.rosterId = rosterId;
        // attendanceTime stays 0 here, because the time of the fix is held in offlineTime in
        // milliseconds. Comparing it with a server time needs a division by 1000: 5000 ms is 5 s.
        this.offlineTime = offlineTime;
    }

    public String getUsername() {
        return username;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getRosterId() {
        return rosterId;
    }

    public void setRosterId(long rosterId) {
        this.rosterId = rosterId;
    }

    public long getAttendanceTime() {
        return attendanceTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getOnLeave() {
        return onLeave;
    }

    public void setAttendanceLogout(boolean attendanceLogout) {
        this.attendanceLogout = attendanceLogout;
    }

    public void setLocationFeed(boolean locationFeed) {
        this.locationFeed = locationFeed;
    }

    public long getOfflineTime() {
        return offlineTime;
    }

    @Override
    public int compareTo(Attendance other) {
        // The arguments are swapped so the order is descending: times 200 and 100 put 200 first.
        // Long.compare also avoids the overflow a subtraction could cause, and equal times compare
        // as 0.
        return Long.compare(other.attendanceTime, attendanceTime);
    }
}
