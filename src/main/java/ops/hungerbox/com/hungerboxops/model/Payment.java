package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body that creates a card payment order on the server before the card reader is used.
 */
public class Payment {

    /**
     * The card reader: "ezetap" or "mswipe".
     */
    @SerializedName("origin")
    String origin;

    @SerializedName("amount")
    String amount;

    @SerializedName("user_id")
    long userId;

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
