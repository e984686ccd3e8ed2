package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user the server stored after a create or an update, under the "data" key.
 */
public class UserResponse {
    @SerializedName("data")
    public User user;
}
