/*
 * Gson wrapper that reads a response's "data" array into a list of CmsPayment records. It stays
 * null when the key is missing.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CmsHistoryResponse {

    @SerializedName("data")
    private ArrayList<CmsPayment> cmsPaymentsHistory;

    public ArrayList<CmsPayment> getCmsPaymentsHistory() {
        return cmsPaymentsHistory;
    }

    public void setCmsPaymentsHistory(ArrayList<CmsPayment> cmsPaymentsHistory) {
        this.cmsPaymentsHistory = cmsPaymentsHistory;
    }
}
