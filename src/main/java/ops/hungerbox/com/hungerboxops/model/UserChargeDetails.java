/*
 * Carries per-user details as Gson fills them from the server: id, name, image, travel flag,
 * leaving date and whether a free card was issued.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * This is the model for the User Charge details
 *
 */

public class UserChargeDetails {


    /**
     * id : 153421
     * on_travel : 0
     * leaving_date : ""
     * free_card_issued : false
     */

    long id;
    @SerializedName("employee_image")
    String employeeImage;
    /**
     * Stored as employeeName but read from the key name.
     */
    @SerializedName("name")
    String employeeName;
    /**
     * An int flag rather than a boolean, so it stays 0 when the key is missing.
     */
    @SerializedName("on_travel")
    int onTravel;
    /**
     * Kept as a raw string; as the sample above shows, it can arrive empty.
     */
    @SerializedName("leaving_date")
    String leavingDate;
    @SerializedName("free_card_issued")
    boolean freeCardIssued;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmployeeImage() {
        return employeeImage;
    }

    public void setEmployeeImage(String employeeImage) {
        this.employeeImage = employeeImage;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public int getOnTravel() {
        return onTravel;
    }

    public void setOnTravel(int onTravel) {
        this.onTravel = onTravel;
    }

    public String getLeavingDate() {
        return leavingDate;
    }

    public void setLeavingDate(String leavingDate) {
        this.leavingDate = leavingDate;
    }

    public boolean isFreeCardIssued() {
        return freeCardIssued;
    }

    public void setFreeCardIssued(boolean freeCardIssued) {
        this.freeCardIssued = freeCardIssued;
    }
}
