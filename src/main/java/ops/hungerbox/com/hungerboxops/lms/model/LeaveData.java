/*
 * Gson model of a user's leave profile: cl, el and compoff counts, joining date, employee type,
 * role and an active flag. Unlike LeavesData it carries no list of applied leaves. Each count
 * reads 0 when its key is missing.
 */
package ops.hungerbox.com.hungerboxops.lms.model;

public class LeaveData{

	@com.google.gson.annotations.SerializedName("ops_user_id")
	private int opsUserId;

	@com.google.gson.annotations.SerializedName("joining_date")
	private String joiningDate;

	/**
	 * No SerializedName, so Gson matches the JSON keys "role" and "active" by their field names.
	 */
	private String role;

	private boolean active;

	/**
	 * Plain int, so a missing key and a zero balance both read 0.
	 */
	@com.google.gson.annotations.SerializedName("cl_count")
	private int clCount;

	@com.google.gson.annotations.SerializedName("compoff_count")
	private int compoffCount;

	@com.google.gson.annotations.SerializedName("emp_type")
	private String empType;


	@com.google.gson.annotations.SerializedName("el_count")
	private int elCount;

	public int getOpsUserId() {
		return opsUserId;
	}

	public void setOpsUserId(int opsUserId) {
		this.opsUserId = opsUserId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getEmpType() {
		return empType;
	}

	public void setEmpType(String empType) {
		this.empType = empType;
	}

	public String getJoiningDate() {
		return joiningDate;
	}

	public void setJoiningDate(String joiningDate) {
		this.joiningDate = joiningDate;
	}

	public int getClCount() {
		return clCount;
	}

	public void setClCount(int clCount) {
		this.clCount = clCount;
	}

	public int getElCount() {
		return elCount;
	}

	public void setElCount(int elCount) {
		this.elCount = elCount;
	}

	public int getCompoffCount() {
		return compoffCount;
	}

	public void setCompoffCount(int compoffCount) {
		this.compoffCount = compoffCount;
	}
}
