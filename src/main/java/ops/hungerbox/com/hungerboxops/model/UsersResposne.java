package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Users matching an employee id in a company; empty when the employee is new.
 */
public class UsersResposne {

    @SerializedName("data")
    List<User> users;

    public List<User> getUsers() {
        return users;
    }
}
