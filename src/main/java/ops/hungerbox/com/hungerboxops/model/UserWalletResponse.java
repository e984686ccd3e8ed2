/*
 * Builds a wallet deposit payload with a location id, remarks and a deposit string. setDeposit
 * turns a UserWallet into JSON text, so the outer object carries the wallet as an escaped string
 * under deposit instead of as a nested object.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class UserWalletResponse {

    @SerializedName("location_id")
    long locationId;

    @SerializedName("deposit")
    String deposit;

    @SerializedName("remarks")
    String remarks;

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(UserWallet userWallet) {
        // Builds a new Gson on every call; a null wallet becomes the text null.
        Gson gson = new GsonBuilder().create();
        this.deposit = gson.toJson(userWallet);
    }

    /**
     * dueAmount goes out as deposit_amount and userWalletId as user_wallet_id.
     */
    public static class UserWallet{

        /**
         * deposit_amount : 100
         * user_wallet_id : 96
         */

        @SerializedName("deposit_amount")
        double dueAmount;

        @SerializedName("user_wallet_id")
        int userWalletId;

        public int getUserWalletId() {
            return userWalletId;
        }

        public void setUserWalletId(int userWalletId) {
            this.userWalletId = userWalletId;
        }

        public double getDueAmount() {
            return dueAmount;
        }

        public void setDueAmount(double dueAmount) {
            this.dueAmount = dueAmount;
        }
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
