/*
 * Carries a challan upload, pairing a file URL and the success and ops_app flags with a deposit
 * record. The deposit is not held as an object. setDeposit serializes a DepositResponse to a JSON
 * string, so when the outer object is itself serialized, the deposit appears as an escaped string
 * value rather than a nested object. getDeposit returns that string.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class UploadChallan {

    /**
     * Only setDeposit fills this, from a DepositResponse; no setter takes a String.
     */
    private String deposit;
    @SerializedName("file_url")
    private String fileUrl;
    /**
     * success and opsApp are plain ints, so 0 is sent for either one when it was never set.
     */
    private int success;
    @SerializedName("ops_app")
    private int opsApp;

    public UploadChallan() {
    }
    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getDeposit() {
        return deposit;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setDeposit(DepositResponse deposit) {
        // A new Gson is built on every call. Passing null stores the text null rather than leaving
        // the field null.
        Gson gson = new GsonBuilder().create();
        this.deposit = gson.toJson(deposit);
    }

    /**
     * Holds the deposit details that setDeposit flattens to JSON. method and amount use their
     * field names as keys, and the other fields use the snake_case names in their annotations.
     */
    public static class DepositResponse {

        /**
         * method : online
         * amount : 4000
         * deposit_amount : "abcd"
         * user_wallet_id : 1
         * bank_account_id : "abcd"
         * deposit_date : "abcd"
         */

        private String method;
        /**
         * A numeric amount kept apart from the string depositAmount; both are written when the
         * deposit is serialized.
         */
        private double amount;
        @SerializedName("deposit_amount")
        private String depositAmount;
        @SerializedName("user_wallet_id")
        private int userWalletId;
        @SerializedName("bank_account_id")
        private String bankAccountId;
        @SerializedName("deposit_date")
        private String depositDate;

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getDepositAmount() {
            return depositAmount;
        }

        public void setDepositAmount(String depositAmount) {
            this.depositAmount = depositAmount;
        }

        public int getUserWalletId() {
            return userWalletId;
        }

        public void setUserWalletId(int userWalletId) {
            this.userWalletId = userWalletId;
        }

        public String getBankAccountId() {
            return bankAccountId;
        }

        public void setBankAccountId(String bankAccountId) {
            this.bankAccountId = bankAccountId;
        }

        public String getDepositDate() {
            return depositDate;
        }

        public void setDepositDate(String depositDate) {
            this.depositDate = depositDate;
        }
    }

    public int getOpsApp() {
        return opsApp;
    }

    public void setOpsApp(int opsApp) {
        this.opsApp = opsApp;
    }
}
