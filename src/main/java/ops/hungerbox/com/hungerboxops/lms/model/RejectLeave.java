/*
 * Gson model for a reply carrying an integer "status_flag" and a "success" value.
 */
package ops.hungerbox.com.hungerboxops.lms.model;

import com.google.gson.annotations.SerializedName;

public class RejectLeave {

    @SerializedName("status_flag")
    private int statusFlag;
    /**
     * Only Gson fills this field, since it has a getter but no setter.
     */
    private int success;

    public int getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(int statusFlag) {
        this.statusFlag = statusFlag;
    }

    public int getSuccess() {
        return success;
    }
}
