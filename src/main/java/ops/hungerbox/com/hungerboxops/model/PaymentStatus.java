package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Status of a card payment order as the server settled it; "payment_pending" means it is not
 * settled yet.
 */
public class PaymentStatus implements Serializable {

    @SerializedName("status")
    String status;

    public String getStatus() {
        return status;
    }
}
