/*
 * Gson fills the signed-in user's id, name, user name, phone and email from the keys named on the
 * fields. There are only getters, and any key the reply leaves out keeps its default of 0 or null.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the server describes it.
 */
public class CurrentUser {
    @SerializedName("id")
    long id;
    @SerializedName("name")
    String name;
    @SerializedName("username")
    String userName;
    @SerializedName("phone")
    String phone;
    @SerializedName("email")
    String email;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
