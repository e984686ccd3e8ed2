/*
 * Holds one deposit of collected cash so it can be sent to a server through Gson and passed
 * between Android components as a Parcelable. Gson sends helpdeskUserId under the key user_id and
 * paymentMethod under payment_method. The other fields, otp, amount and comments, keep their own
 * names as keys. writeToParcel writes the Parcel form, and the protected constructor reads it back
 * when CREATOR calls it, so the two must keep the same field order.
 */
package ops.hungerbox.com.hungerboxops.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TakeCollectionDeposit implements Parcelable {
    /**
     * Kept as an int, so a deposit whose otp was never set serializes and parcels as 0 instead of
     * being absent.
     */
    private int otp;
    @SerializedName("user_id")
    private String helpdeskUserId;
    @SerializedName("payment_method")
    private String paymentMethod;
    private String amount;
    private String comments;

    public String getHelpdeskUserId() {
        return helpdeskUserId;
    }

    public void setHelpdeskUserId(String helpdeskUserId) {
        this.helpdeskUserId = helpdeskUserId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getOtp() {
        return otp;
    }

    public void setOtp(int otp) {
        this.otp = otp;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<TakeCollectionDeposit> CREATOR = new Creator<TakeCollectionDeposit>() {
        @Override
        public TakeCollectionDeposit createFromParcel(Parcel source) {
            return new TakeCollectionDeposit(source);
        }

        @Override
        public TakeCollectionDeposit[] newArray(int size) {
            return new TakeCollectionDeposit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.otp);
        dest.writeString(this.helpdeskUserId);
        dest.writeString(this.paymentMethod);
        dest.writeString(this.amount);
        dest.writeString(this.comments);
    }

    public TakeCollectionDeposit() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them.
     */
    protected TakeCollectionDeposit(Parcel in) {
        this.otp = in.readInt();
        this.helpdeskUserId = in.readString();
        this.paymentMethod = in.readString();
        this.amount = in.readString();
        this.comments = in.readString();
    }
}
