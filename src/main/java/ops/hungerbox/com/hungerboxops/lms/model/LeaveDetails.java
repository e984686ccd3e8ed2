/*
 * Gson wrapper for the "data" list of per-day LeaveDetailsDataItem entries, nested in
 * AppliedLeavesDataItem under "leaveDetails".
 */
package ops.hungerbox.com.hungerboxops.lms.model;

import java.util.List;

public class LeaveDetails{

	@com.google.gson.annotations.SerializedName("data")
	private List<LeaveDetailsDataItem> leaveDetailsData;

	public void setLeaveDetailsData(List<LeaveDetailsDataItem> leaveDetailsData){
		this.leaveDetailsData = leaveDetailsData;
	}

	public List<LeaveDetailsDataItem> getLeaveDetailsData(){
		return leaveDetailsData;
	}
}
