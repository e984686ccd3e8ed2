package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * A kind of employee of a company. Shown in a spinner, so toString gives the name.
 */
public class EmployeeType {
    @SerializedName("id")
    long id;
    @SerializedName("name")
    String name;

    public long getEmployeeTypeId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
