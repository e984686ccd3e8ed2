/*
 * Gson model for one applied leave request: its id, user id, application date, status and message
 * strings, and a nested LeaveDetails holding the per-day entries. Each field maps by
 * SerializedName to a JSON key, and the accessors only read or store fields. toString prints the
 * JSON key names, which keeps log output matching the payload.
 */
package ops.hungerbox.com.hungerboxops.lms.model;

public class AppliedLeavesDataItem {

    @com.google.gson.annotations.SerializedName("status_message")
    private String statusMessage;

    /**
     * The int fields read 0 when their key is missing, so an absent value cannot be told apart
     * from a real zero.
     */
    @com.google.gson.annotations.SerializedName("ops_user_id")
    private int opsUserId;

    /**
     * Unlike the other keys this one is camelCase, so the JSON must use exactly "leaveDetails".
     * Its per-day items sit one level deeper, under that object's "data".
     */
    @com.google.gson.annotations.SerializedName("leaveDetails")
    private LeaveDetails leaveDetails;

    @com.google.gson.annotations.SerializedName("user_message")
    private String userMessage;

    @com.google.gson.annotations.SerializedName("id")
    private int id;

    @com.google.gson.annotations.SerializedName("applied_date")
    private String appliedDate;

    @com.google.gson.annotations.SerializedName("status")
    private String status;

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setOpsUserId(int opsUserId) {
        this.opsUserId = opsUserId;
    }

    public int getOpsUserId() {
        return opsUserId;
    }

    public void setLeaveDetails(LeaveDetails leaveDetails) {
        this.leaveDetails = leaveDetails;
    }

    public LeaveDetails getLeaveDetails() {
        return leaveDetails;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setAppliedDate(String appliedDate) {
        this.appliedDate = appliedDate;
    }

    public String getAppliedDate() {
        return appliedDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Each value is wrapped in single quotes, including the numbers and the nested LeaveDetails.
     */
    @Override
    public String toString() {
        return
                "AppliedLeavesDataItem{" +
                        "status_message = '" + statusMessage + '\'' +
                        ",ops_user_id = '" + opsUserId + '\'' +
                        ",leaveDetails = '" + leaveDetails + '\'' +
                        ",user_message = '" + userMessage + '\'' +
                        ",id = '" + id + '\'' +
                        ",applied_date = '" + appliedDate + '\'' +
                        ",status = '" + status + '\'' +
                        "}";
    }
}
