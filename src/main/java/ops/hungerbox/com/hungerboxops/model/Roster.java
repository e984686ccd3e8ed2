/*
 * Serializable Gson model of one roster entry: its ids, start and end times, location and company
 * names, date, and several integer flags. Rosters sort by start time through Comparable, so
 * sorting a list of them orders the shifts chronologically. Apart from compareTo, the members are
 * plain accessors, and the model adds no validation.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Roster implements Serializable, Comparable<Roster> {
    @SerializedName("roster_id")
    long rosterId;
    @SerializedName("company_id")
    long companyId;
    @SerializedName("location_id")
    long locationId;
    @SerializedName("start_time")
    long startTime;
    @SerializedName("end_time")
    long endTime;
    @SerializedName("location")
    String locationName;
    @SerializedName("company")
    String companyName;
    @SerializedName("date")
    String date;
    @SerializedName("mark_in")
    int markIn;
    @SerializedName("mark_out")
    int markOut;
    @SerializedName("attendance_required")
    long attendanceRequired;
    @SerializedName("can_recharge")
    int canRecharge;
    @SerializedName("allow_cash_collection")
    int allowCashCollection;

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getRosterId() {
        return rosterId;
    }

    public void setRosterId(long rosterId) {
        this.rosterId = rosterId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public long getAttendanceRequired() {
        return attendanceRequired;
    }

    public void setAttendanceRequired(long attendanceRequired) {
        this.attendanceRequired = attendanceRequired;
    }

    public int getMarkIn() {
        return markIn;
    }

    public void setMarkIn(int markIn) {
        this.markIn = markIn;
    }

    public int getMarkOut() {
        return markOut;
    }

    public void setMarkOut(int markOut) {
        this.markOut = markOut;
    }

    public int getCanRecharge() {
        return canRecharge;
    }

    public void setCanRecharge(int canRecharge) {
        this.canRecharge = canRecharge;
    }

    public int getAllowCashCollection() {
        return allowCashCollection;
    }

    public void setAllowCashCollection(int allowCashCollection) {
        this.allowCashCollection = allowCashCollection;
    }

    /**
     * Orders by startTime only, so two rosters with equal start times compare as 0 even when all
     * else differs.
     */
    @Override
    public int compareTo(Roster o) {
        // Compares boxed values, so a start of 900 against 1000 gives a negative result, and an
        // ascending sort puts the 900 roster first.
        return Long.valueOf(startTime).compareTo(Long.valueOf(o.getStartTime()));
    }
}
