package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * A bank account; bankDetails is the label shown in the spinner.
 */
public class BankDetails {
    @SerializedName("id")
    private long id;
    @SerializedName("bank_details")
    private String bankDetails;

    public long getId() {
        return id;
    }

    public String getBankDetails() {
        return bankDetails;
    }
}
