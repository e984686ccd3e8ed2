/*
 * Gson model holding the "order_id" of a payment, read back as transactionId.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class PaymentResponse {
    @SerializedName("order_id")
    String transactionId;

    public String getTransactionId() {
        // Leading and trailing whitespace is stripped on every read, while the stored value keeps
        // it.
        return transactionId.trim();
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
