/*
 * Serializable Gson wrapper that reads a response's "data" object into a PaymentStatus.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentStatusResposne implements Serializable {
    @SerializedName("data")
    public PaymentStatus paymentStatus;
}
