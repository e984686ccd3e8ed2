package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * A helpdesk user holding collected cash. amount is text and may be negative.
 */
public class TakeCollection {
    @SerializedName("user")
    private String user;
    @SerializedName("user_id")
    private long userId;
    @SerializedName("amount")
    private String amount;
    @SerializedName("mobile_no")
    private String mobileNo;

    public String getUser() {
        return user;
    }

    public long getUserId() {
        return userId;
    }

    public String getAmount() {
        return amount;
    }

    public String getMobileNo() {
        return mobileNo;
    }
}
