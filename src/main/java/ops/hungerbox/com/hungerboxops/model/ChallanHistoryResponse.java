/*
 * Gson wrapper that reads a response's "data" array into a list of ChallanHistory entries. The
 * list is null if the key is absent.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChallanHistoryResponse {
    @SerializedName("data")
    private ArrayList<ChallanHistory> challanHistories;

    public ArrayList<ChallanHistory> getChallanHistories() {
        return challanHistories;
    }

    public void setChallanHistories(ArrayList<ChallanHistory> challanHistories) {
        this.challanHistories = challanHistories;
    }
}
