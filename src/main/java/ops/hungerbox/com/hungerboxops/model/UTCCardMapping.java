/*
 * Builds a card-to-employee mapping for Gson, with chainable setters that return this; userName is
 * sent under the key employeeId.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class UTCCardMapping {

    @SerializedName("cardCode")
    String cardCode;

    /**
     * Starts at 8 and has no setter here, so every mapping built in code carries that value.
     */
    @SerializedName("companyId")
    long companyId  = 8;

    @SerializedName("employeeId")
    String userName;


    public String getUserName() {
        return userName;
    }

    public UTCCardMapping setUserName(String userName) {
        this.userName = userName;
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
