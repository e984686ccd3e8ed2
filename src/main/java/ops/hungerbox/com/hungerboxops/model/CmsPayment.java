package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A CMS cash pickup. It is passed between screens as a Serializable extra, so every nested type
 * is Serializable too. created_at is in seconds; status is "initiated", "verified" or "failed".
 */
public class CmsPayment implements Serializable {
    static final long serialVersionUID = 1L;

    @SerializedName("txn_ref")
    private String txnRef;
    /** Text, because it is set straight into a TextView. */
    @SerializedName("amount")
    private String amount;
    @SerializedName("deposit_date")
    private String depositDate;
    @SerializedName("status")
    private String status;
    @SerializedName("supervisor_slip_ref")
    private String supervisorSlipRef;
    @SerializedName("remarks")
    private String remarks;
    @SerializedName("created_at")
    private long createdAt;
    @SerializedName("location")
    private LocationResponse locationResponse;
    @SerializedName("qr_payload")
    private QrPayLoadResponse qrPayLoadResponse;

    public String getTxnRef() {
        return txnRef;
    }

    public String getAmount() {
        return amount;
    }

    public String getDepositDate() {
        return depositDate;
    }

    public String getStatus() {
        return status;
    }

    public String getSupervisorSlipRef() {
        return supervisorSlipRef;
    }

    public String getRemarks() {
        return remarks;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public LocationResponse getLocationResponse() {
        return locationResponse;
    }

    public QrPayLoadResponse getQrPayLoadResponse() {
        return qrPayLoadResponse;
    }

    /**
     * The pickup's location, under {"location":{"data":{...}}}.
     */
    public static class LocationResponse implements Serializable {
        static final long serialVersionUID = 1L;

        @SerializedName("data")
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    /**
     * The text the QR code encodes, under {"qr_payload":{"data":"..."}}.
     */
    public static class QrPayLoadResponse implements Serializable {
        static final long serialVersionUID = 1L;

        @SerializedName("data")
        private String qrPayLoad;

        public String getQrPayLoad() {
            return qrPayLoad;
        }
    }
}
