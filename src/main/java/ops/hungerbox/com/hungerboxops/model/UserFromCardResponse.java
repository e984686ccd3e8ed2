/*
 * Unwraps the data object of a reply into UserDetails; the getter returns null when data is
 * absent.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class UserFromCardResponse {
    @SerializedName("data")
    private UserDetails userData;

    public UserDetails getUserData() {
        return userData;
    }

    public void setUserData(UserDetails userData) {
        this.userData = userData;
    }
}
