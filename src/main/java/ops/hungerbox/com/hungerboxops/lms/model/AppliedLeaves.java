/*
 * Gson model for the "leaves" object in LeavesData, wrapping the list of applied leave requests
 * under the JSON key "data".
 */
package ops.hungerbox.com.hungerboxops.lms.model;

import java.util.List;

public class AppliedLeaves{

    /**
     * Stays null rather than empty when the "data" key is absent from the JSON.
     */
    @com.google.gson.annotations.SerializedName("data")
    private List<AppliedLeavesDataItem> appliedLeavesData;

    public void setAppliedLeavesData(List<AppliedLeavesDataItem> appliedLeavesData){
        this.appliedLeavesData = appliedLeavesData;
    }

    public List<AppliedLeavesDataItem> getAppliedLeavesData(){
        return appliedLeavesData;
    }

    @Override
    public String toString(){
        return
                "AppliedLeaves{" +
                        "appliedLeavesData = '" + appliedLeavesData + '\'' +
                        "}";
    }
}
