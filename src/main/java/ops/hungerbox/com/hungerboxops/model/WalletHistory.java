/*
 * Describes one wallet transaction entry as Gson fills it from a history reply. Each field is read
 * from the snake_case key in its annotation, so renaming a field keeps the mapping, but changing
 * an annotation breaks it. Amounts are doubles except startingAmount, which is an int. Status
 * comes both as an int code and as a string state.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class WalletHistory {


    /**
     * user_id : 6704
     * reference_type : "wallet_request"
     * reference_id : 417
     * before_amount : 0
     * after_amount : 0
     * change : 1000
     * wallet_name : hb_wallet
     * wallet_source : "failure"
     * transaction_status : 1
     * comment : "settle transaction at vendor"
     * created_at : 1522062530854
     */

    @SerializedName("user_id")
    private int userId;
    @SerializedName("reference_type")
    private String referenceType;
    @SerializedName("reference_id")
    private int referenceId;
    /**
     * beforeAmount, afterAmount and change are separate keys, and nothing here computes one from
     * the others. The sample values of before 0, change 1000 and after 0 are kept exactly as sent.
     */
    @SerializedName("before_amount")
    private double beforeAmount;
    @SerializedName("after_amount")
    private double afterAmount;
    @SerializedName("change")
    private double change;
    @SerializedName("wallet_name")
    private String walletName;
    @SerializedName("wallet_source")
    private String walletSource;
    /**
     * An int code kept apart from the string transactionState; each is stored as received.
     */
    @SerializedName("transaction_status")
    private int transactionStatus;
    @SerializedName("transaction_state")
    private String transactionState;
    /**
     * An int flag, 0 when the key is missing.
     */
    @SerializedName("show_reverse")
    private int showReverse;
    /**
     * Unlike the other amounts this is an int, so Gson rejects a fractional value in the reply
     * instead of rounding it.
     */
    @SerializedName("starting_amount")
    private int startingAmount;
    @SerializedName("comment")
    private String comment;
    /**
     * A long, because values like the sample 1522062530854 need more than 32 bits.
     */
    @SerializedName("created_at")
    private long createdAt;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public int getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(int referenceId) {
        this.referenceId = referenceId;
    }

    public double getBeforeAmount() {
        return beforeAmount;
    }

    public void setBeforeAmount(double beforeAmount) {
        this.beforeAmount = beforeAmount;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public double getAfterAmount() {
        return afterAmount;
    }

    public void setAfterAmount(double afterAmount) {
        this.afterAmount = afterAmount;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getWalletName() {
        return walletName;
    }

    public void setWalletName(String walletName) {
        this.walletName = walletName;
    }

    public String getWalletSource() {
        return walletSource;
    }

    public void setWalletSource(String walletSource) {
        this.walletSource = walletSource;
    }

    public int getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(int transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getTransactionState() {
        return transactionState;
    }

    public void setTransactionState(String transactionState) {
        this.transactionState = transactionState;
    }

    public int getShowReverse() {
        return showReverse;
    }

    public void setShowReverse(int showReverse) {
        this.showReverse = showReverse;
    }

    public int getStartingAmount() {
        return startingAmount;
    }

    public void setStartingAmount(int startingAmount) {
        this.startingAmount = startingAmount;
    }
}
