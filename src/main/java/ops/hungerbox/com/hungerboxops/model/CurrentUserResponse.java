/*
 * Gson wrapper that reads a response's "data" object into a CurrentUser.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class CurrentUserResponse {
    @SerializedName("data")
    public CurrentUser user;

    public CurrentUser getUser() {
        return user;
    }

    public void setUser(CurrentUser user) {
        this.user = user;
    }
}
