/*
 * Gson model for one roster entry. It holds the date, start and end times as strings, company and
 * location given both as ids and as nested objects, several boolean flags, a cash-point value, an
 * attendance status and a user id. It also carries an isAvailable flag that client code can set
 * through its setter. The accessors only read or store fields; nothing here parses the times or
 * keeps the ids in step with the nested objects.
 */
package ops.hungerbox.com.hungerboxops.lms.model;

public class FutureRosterDataItem{
    /**
     * No SerializedName, so Gson matches a JSON key named "isAvailable". Gson builds the object
     * through the implicit no-argument constructor, so the value stays true when that key is
     * absent.
     */
    private boolean isAvailable = true;

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    /**
     * Kept as the raw string from the JSON, as are startTime and date.
     */
    @com.google.gson.annotations.SerializedName("end_time")
	private String endTime;

	/**
	 * Stored separately from the nested company object; nothing here checks that the two agree.
	 */
	@com.google.gson.annotations.SerializedName("company_id")
	private int companyId;

	@com.google.gson.annotations.SerializedName("date")
	private String date;

	/**
	 * A nested Company whose name sits under its own "data" key, so reading it takes
	 * getCompany().getCompanyData().getName().
	 */
	@com.google.gson.annotations.SerializedName("company")
	private Company company;

	/**
	 * This flag and the other booleans from the JSON read false when their key is missing.
	 */
	@com.google.gson.annotations.SerializedName("active")
	private boolean active;

	@com.google.gson.annotations.SerializedName("roster_type")
	private String rosterType;

	@com.google.gson.annotations.SerializedName("one_time_rostering")
	private boolean oneTimeRostering;

	@com.google.gson.annotations.SerializedName("location")
	private Location location;

	@com.google.gson.annotations.SerializedName("attendance_required")
	private boolean attendanceRequired;

	@com.google.gson.annotations.SerializedName("on_leave")
	private boolean onLeave;

	/**
	 * Like companyId, it sits alongside the nested location object and is not checked against it.
	 */
	@com.google.gson.annotations.SerializedName("location_id")
	private int locationId;

	@com.google.gson.annotations.SerializedName("id")
	private int id;

	@com.google.gson.annotations.SerializedName("can_recharge")
	private boolean canRecharge;

	/**
	 * Declared as an int, not a boolean, and reads 0 when the key is missing.
	 */
	@com.google.gson.annotations.SerializedName("allow_cash_point")
	private int allowCashPoint;

	@com.google.gson.annotations.SerializedName("start_time")
	private String startTime;

	/**
	 * null when the key is missing, unlike the boolean and int fields.
	 */
	@com.google.gson.annotations.SerializedName("attendance_status")
	private String attendanceStatus;

	@com.google.gson.annotations.SerializedName("user_id")
	private int userId;

	public void setDate(String date){
		this.date = date;
	}

	public String getDate(){
		return date;
	}

	public void setAttendanceRequired(boolean attendanceRequired){
		this.attendanceRequired = attendanceRequired;
	}

	public boolean isAttendanceRequired(){
		return attendanceRequired;
	}

	public void setCompanyId(int companyId){
		this.companyId = companyId;
	}

	public int getCompanyId(){
		return companyId;
	}

	public void setEndTime(String endTime){
		this.endTime = endTime;
	}

	public String getEndTime(){
		return endTime;
	}

	public void setActive(boolean active){
		this.active = active;
	}

	public boolean isActive(){
		return active;
	}

	public void setRosterType(String rosterType){
		this.rosterType = rosterType;
	}

	public String getRosterType(){
		return rosterType;
	}

	public void setOneTimeRostering(boolean oneTimeRostering){
		this.oneTimeRostering = oneTimeRostering;
	}

	public boolean isOneTimeRostering(){
		return oneTimeRostering;
	}

	public void setLocationId(int locationId){
		this.locationId = locationId;
	}

	public int getLocationId(){
		return locationId;
	}

	public void setStartTime(String startTime){
		this.startTime = startTime;
	}

	public String getStartTime(){
		return startTime;
	}

	public void setUserId(int userId){
		this.userId = userId;
	}

	public int getUserId(){
		return userId;
	}

	public void setCanRecharge(boolean canRecharge){
		this.canRecharge = canRecharge;
	}

	/**
	 * The getter name keeps the "is" prefix in front of the field name.
	 */
	public boolean isCanRecharge(){
		return canRecharge;
	}

	public void setOnLeave(boolean onLeave){
		this.onLeave = onLeave;
	}

	public boolean isOnLeave(){
		return onLeave;
	}

	public void setCompany(Company company){
		this.company = company;
	}

	public Company getCompany(){
		return company;
	}

	public void setLocation(Location location){
		this.location = location;
	}

	public Location getLocation(){
		return location;
	}

	public void setId(int id){
		this.id = id;
	}

	public int getId(){
		return id;
	}

	public void setAllowCashPoint(int allowCashPoint){
		this.allowCashPoint = allowCashPoint;
	}

	public int getAllowCashPoint(){
		return allowCashPoint;
	}

	public void setAttendanceStatus(String attendanceStatus){
		this.attendanceStatus = attendanceStatus;
	}

	public String getAttendanceStatus(){
		return attendanceStatus;}
}
