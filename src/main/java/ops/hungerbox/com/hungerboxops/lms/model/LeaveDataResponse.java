/*
 * Gson envelope that exposes the LeaveData found under the "data" key.
 */
package ops.hungerbox.com.hungerboxops.lms.model;

public class LeaveDataResponse {

    @com.google.gson.annotations.SerializedName("data")
    LeaveData leaveData;

    public LeaveData getLeaveData() {
        return leaveData;
    }

    public void setLeaveData(LeaveData leaveData) {
        this.leaveData = leaveData;
    }
}
