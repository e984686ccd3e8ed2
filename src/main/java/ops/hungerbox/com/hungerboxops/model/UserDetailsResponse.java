/*
 * Unwraps the data object of a reply into UserChargeDetails; getUserData returns null when the
 * reply had no data.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class UserDetailsResponse {
    @SerializedName("data")
    private UserChargeDetails userData;

    public UserChargeDetails getUserData() {
        return userData;
    }

    public void setUserData(UserChargeDetails userData) {
        this.userData = userData;
    }
}
