package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The wallet dues read from the "data" key. The list is empty, not null, when the key is absent.
 */
public class WalletDue {
    @SerializedName("data")
    private ArrayList<WalletResponse> wallet = new ArrayList<>();

    public ArrayList<WalletResponse> getWallet() {
        return wallet;
    }

    /**
     * One wallet's due; a negative amount is money the user owes.
     */
    public static class WalletResponse {
        @SerializedName("user_wallet_id")
        private int userWalletId;
        @SerializedName("amount")
        private double amount;

        public int getUserWalletId() {
            return userWalletId;
        }

        public double getAmount() {
            return amount;
        }
    }
}
