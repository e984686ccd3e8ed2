/*
 * Gson wrapper around a single CmsPayment taken from a response's "data" object. It is marked
 * Serializable.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CmsPaymentResponse implements Serializable {
    @SerializedName("data")
    CmsPayment cmsPayment;

    public CmsPayment getCmsPayment() {
        return cmsPayment;
    }

    public void setCmsPayment(CmsPayment cmsPayment) {
        this.cmsPayment = cmsPayment;
    }

}
