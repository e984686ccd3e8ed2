/*
 * Gson request body; the amount is an int, so only whole amounts can be sent, and 0 is sent when
 * it is unset.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a cash recharge of an employee's wallet.
 */
public class CashRecharge {

    @SerializedName("recharge_amount")
    int rechargeAmount;

    @SerializedName("payment_method")
    String paymentMethod;

    public void setRechargeAmount(int rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
