/*
 * Gson envelope whose "data" key holds the list of FutureRosterDataItem. The list is null, not
 * empty, when the key is missing.
 */
package ops.hungerbox.com.hungerboxops.lms.model;

import java.util.List;

public class FutureRosterResponse {

    @com.google.gson.annotations.SerializedName("data")
    private List<FutureRosterDataItem> futureRosterData;

    public void setFutureRosterData(List<FutureRosterDataItem> futureRosterData){
        this.futureRosterData = futureRosterData;
    }

    public List<FutureRosterDataItem> getFutureRosterData(){
        return futureRosterData;
    }
}
