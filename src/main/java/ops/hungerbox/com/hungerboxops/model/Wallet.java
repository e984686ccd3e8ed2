package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * One wallet of the signed-in user. The amount comes as a string holding a number.
 */
public class Wallet {
    @SerializedName("amount")
    String amount;

    public String getAmount() {
        return amount;
    }
}
