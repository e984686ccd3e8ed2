package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class UTCCardMapping {

    @SerializedName("cardCode")
    String cardCode;

    /**
     * 8 unless set.
     */
    @SerializedName("companyId")
    long companyId  = 8;

    /**
     * userName is written under the JSON key "employeeId".
     */
    @SerializedName("employeeId")
    String userName;


    public String getUserName() {
        return userName;
    }

    public UTCCardMapping setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public UTCCardMapping setCompanyId(long companyId) {
        this.companyId = companyId;
        return this;
    }

    public String getCardCode() {
        return cardCode;
    }

    public UTCCardMapping setCardCode(String cardCode) {
        this.cardCode = cardCode;
        return this;
    }
}
