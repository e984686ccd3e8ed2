package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallets of the signed-in user, under the "data" key.
 */
public class WalletResponse {
    @SerializedName("data")
    List<Wallet> wallet = new ArrayList<>();

    public List<Wallet> getWallet() {
        return wallet;
    }
}
