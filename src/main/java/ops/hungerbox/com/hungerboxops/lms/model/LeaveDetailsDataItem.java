/*
 * Gson model for one day of a leave request: its type and date as strings, its own id, and
 * opsLeavesId. PendingListAdapter groups these items, derives the badge from the first item's type
 * and sends the first item's opsLeavesId to its delete callback. toString lists the fields under
 * their JSON key names.
 */
package ops.hungerbox.com.hungerboxops.lms.model;

public class LeaveDetailsDataItem {

    /**
     * PendingListAdapter compares this case-insensitively with "compoff" and upper-cases it for
     * display, so it must be non-null there.
     */
    @com.google.gson.annotations.SerializedName("leave_type")
    private String leaveType;

    @com.google.gson.annotations.SerializedName("ops_leaves_id")
    private int opsLeavesId;

    /**
     * Shown exactly as received; nothing here parses it.
     */
    @com.google.gson.annotations.SerializedName("leave_date")
    private String leaveDate;

    @com.google.gson.annotations.SerializedName("id")
    private int id;

    public void setLeaveType(String leaveType){
        this.leaveType = leaveType;
    }

    public String getLeaveType(){
        return leaveType;
    }

    public void setOpsLeavesId(int opsLeavesId){
        this.opsLeavesId = opsLeavesId;
    }

    public int getOpsLeavesId(){
        return opsLeavesId;
    }

    public void setLeaveDate(String leaveDate){
        this.leaveDate = leaveDate;
    }

    public String getLeaveDate(){
        return leaveDate;
    }

    public void setId(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

    @Override
    public String toString(){
        return
                "LeaveDetailsDataItem{" +
                        "leave_type = '" + leaveType + '\'' +
                        ",ops_leaves_id = '" + opsLeavesId + '\'' +
                        ",leave_date = '" + leaveDate + '\'' +
                        ",id = '" + id + '\'' +
                        "}";
    }
}
