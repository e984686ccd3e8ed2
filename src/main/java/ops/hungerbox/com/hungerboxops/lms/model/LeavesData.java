/*
 * Gson model that pairs a user's leave profile (cl, el and compoff counts, joining date, role,
 * employee type, active flag) with the nested AppliedLeaves under "leaves". A full read follows
 * LeavesDataResponse data, then LeavesData leaves, then AppliedLeaves data, then each
 * AppliedLeavesDataItem's leaveDetails, then LeaveDetails data down to each LeaveDetailsDataItem.
 * Any level can be null when its key is missing.
 */
package ops.hungerbox.com.hungerboxops.lms.model;

public class LeavesData{

	/**
	 * The counts read 0 when their key is missing, the same as a real zero balance.
	 */
	@com.google.gson.annotations.SerializedName("cl_count")
	private int clCount;

	@com.google.gson.annotations.SerializedName("ops_user_id")
	private int opsUserId;

	@com.google.gson.annotations.SerializedName("joining_date")
	private String joiningDate;

	@com.google.gson.annotations.SerializedName("role")
	private String role;

	/**
	 * null when the "leaves" key is absent, so code walking down to the applied leaves must check
	 * it first.
	 */
	@com.google.gson.annotations.SerializedName("leaves")
	private AppliedLeaves appliedLeaves;

	@com.google.gson.annotations.SerializedName("compoff_count")
	private int compoffCount;

	@com.google.gson.annotations.SerializedName("active")
	private boolean active;

	@com.google.gson.annotations.SerializedName("emp_type")
	private String empType;

	@com.google.gson.annotations.SerializedName("el_count")
	private int elCount;

	public void setClCount(int clCount){
		this.clCount = clCount;
	}

	public int getClCount(){
		return clCount;
	}

	public void setOpsUserId(int opsUserId){
		this.opsUserId = opsUserId;
	}

	public int getOpsUserId(){
		return opsUserId;
	}

	public void setJoiningDate(String joiningDate){
		this.joiningDate = joiningDate;
	}

	public String getJoiningDate(){
		return joiningDate;
	}

	public void setRole(String role){
		this.role = role;
	}

	public String getRole(){
		return role;
	}

	public void setAppliedLeaves(AppliedLeaves appliedLeaves){
		this.appliedLeaves = appliedLeaves;
	}

	public AppliedLeaves getAppliedLeaves(){
		return appliedLeaves;
	}

	public void setCompoffCount(int compoffCount){
		this.compoffCount = compoffCount;
	}

	public int getCompoffCount(){
		return compoffCount;
	}

	public void setActive(boolean active){
		this.active = active;
	}

	public boolean isActive(){
		return active;
	}

	public void setEmpType(String empType){
		this.empType = empType;
	}

	public String getEmpType(){
		return empType;
	}

	public void setElCount(int elCount){
		this.elCount = elCount;
	}

	public int getElCount(){
		return elCount;
	}

	/**
	 * Prints the nested AppliedLeaves through its own toString, so the entire tree appears in one
	 * line.
	 */
	@Override
	public String toString(){
		return
				"LeavesData{" +
						"cl_count = '" + clCount + '\'' +
						",ops_user_id = '" + opsUserId + '\'' +
						",joining_date = '" + joiningDate + '\'' +
						",role = '" + role + '\'' +
						",appliedLeaves = '" + appliedLeaves + '\'' +
						",compoff_count = '" + compoffCount + '\'' +
						",active = '" + active + '\'' +
						",emp_type = '" + empType + '\'' +
						",el_count = '" + elCount + '\'' +
						"}";
	}
}
