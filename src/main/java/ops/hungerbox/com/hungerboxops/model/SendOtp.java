package ops.hungerbox.com.hungerboxops.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Body and answer of the OTP request. The field names are the JSON keys. It travels to the OTP
 * screen as a Parcelable, so the resend there posts the same body again.
 */
public class SendOtp implements Parcelable {
    private String user_id;
    private String payment_method;
    private String amount;
    /** 1 when the server has sent the OTP. */
    private int success;

    public SendOtp() {
    }

    protected SendOtp(Parcel in) {
        user_id = in.readString();
        payment_method = in.readString();
        amount = in.readString();
        success = in.readInt();
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getSuccess() {
        return success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(user_id);
        dest.writeString(payment_method);
        dest.writeString(amount);
        dest.writeInt(success);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SendOtp> CREATOR = new Creator<SendOtp>() {
        @Override
        public SendOtp createFromParcel(Parcel in) {
            return new SendOtp(in);
        }

        @Override
        public SendOtp[] newArray(int size) {
            return new SendOtp[size];
        }
    };
}
