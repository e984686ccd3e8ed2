package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Bank accounts a challan can be deposited into, read from the "data" key.
 */
public class BankDetailsResponse {
    @SerializedName("data")
    private ArrayList<BankDetails> bankDetails;

    public ArrayList<BankDetails> getBankDetails() {
        return bankDetails;
    }
}
