/*
 * Gson model of a company: its id, code, name, active flag, nested locations, wallet frequency and
 * card charge settings.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class Company {
    public long id;
    public String code;
    public String name;
    public int active;
    @SerializedName("locations")
    public LocationResponse locationResponse;
    @SerializedName("wallet_frequency")
    public String walletFrequency;
    @SerializedName("first_time_free_card")
    boolean isFirstCardFree;
    @SerializedName("card_charges")
    double cardCharges = 0;

    public boolean isFirstCardFree() {
        return isFirstCardFree;
    }

    public void setFirstCardFree(boolean firstCardFree) {
        isFirstCardFree = firstCardFree;
    }

    public double getCardCharges() {
        return cardCharges;
    }

    public void setCardCharges(double cardCharges) {
        this.cardCharges = cardCharges;
    }

    @Override
    public String toString() {
        return name;
    }
}
