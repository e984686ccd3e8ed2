/*
 * Describes mapping a card to a user, or detaching it, as a Gson payload. The card fields have
 * chainable setters that return this. The payment fields, paymentType, edcTransactionRef and
 * cardCharge, use void setters, so a builder chain must end before those are set. Some fields go
 * out under other keys: paymentType as payment_method and cardCharge as wallet_amount.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class UserCardMapModel {

    /**
     * company_id : 1
     * card_no : "1234567"
     * card_type : "hb_smart_card"
     * card_code : "00333"
     * detach_card : false
     */

    @SerializedName("company_id")
    long companyId;

    /**
     * Defaults to an empty string, so the card_no key is still sent when no number is set, since
     * Gson by default skips only null fields.
     */
    @SerializedName("card_no")
    String cardNo = "";

    @SerializedName("card_type")
    String cardType;

    /**
     * Starts false, so detach_card is sent as false unless setDetachCard(true) is called.
     */
    @SerializedName("detach_card")
    boolean detachCard = false;

    @SerializedName("card_code")
    String cardCode;

    @SerializedName("payment_method")
    String paymentType;

    @SerializedName("edc_transaction_ref")
    String edcTransactionRef;

    /**
     * Sent under wallet_amount, and 0.0 when never set.
     */
    @SerializedName("wallet_amount")
    double cardCharge;

    public double getCardCharge() {
        return cardCharge;
    }

    public void setCardCharge(double cardCharge) {
        this.cardCharge = cardCharge;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getEdcTransactionRef() {
        return edcTransactionRef;
    }

    public void setEdcTransactionRef(String edcTransactionRef) {
        this.edcTransactionRef = edcTransactionRef;
    }

    public String getCardCode() {
        return cardCode;
    }

    public UserCardMapModel setCardCode(String cardCode) {
        this.cardCode = cardCode;
        return this;
    }

    public String getCardNo() {
        return cardNo;
    }

    public UserCardMapModel setCardNo(String cardNo) {
        this.cardNo = cardNo;
        return this;
    }

    public String getCardType() {
        return cardType;
    }

    public UserCardMapModel setCardType(String cardType) {
        this.cardType = cardType;
        return this;
    }

    public long getCompanyId() {
        return companyId;
    }

    public UserCardMapModel setCompanyId(long companyId) {
        this.companyId = companyId;
        return this;
    }


    public boolean isDetachCard() {
        return detachCard;
    }

    public UserCardMapModel setDetachCard(boolean detachCard) {
        this.detachCard = detachCard;
        return this;
    }
}
