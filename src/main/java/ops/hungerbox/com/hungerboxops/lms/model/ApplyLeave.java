package ops.hungerbox.com.hungerboxops.lms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A leave application: the request body of APPLY_LEAVE and also its response, where only
 * success is read (1 means the application was stored).
 */
public class ApplyLeave {

    /**
     * "mixed" from the leave portal (the server splits the days into EL and CL), "compoff" for
     * comp-off days.
     */
    private String type;
    private String message;
    /**
     * Days as yyyy-MM-dd; they need not be contiguous.
     */
    @SerializedName("leave_dates")
    private List<String> leaveDates;
    private int success;

    public void setType(String type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLeaveDates(List<String> leaveDates) {
        this.leaveDates = leaveDates;
    }

    public int getSuccess() {
        return success;
    }
}
