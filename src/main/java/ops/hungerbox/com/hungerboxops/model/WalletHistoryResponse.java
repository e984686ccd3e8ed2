/*
 * Unwraps the data array of a wallet history reply into a list of WalletHistory entries; the
 * getter returns null when data is absent.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WalletHistoryResponse {

    @SerializedName("data")
    ArrayList<WalletHistory> walletHistories;

    public ArrayList<WalletHistory> getWalletHistories() {
        return walletHistories;
    }

    public void setWalletHistories(ArrayList<WalletHistory> walletHistories) {
        this.walletHistories = walletHistories;
    }
}
