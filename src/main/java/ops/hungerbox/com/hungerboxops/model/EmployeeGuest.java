/*
 * Serializable Gson model of a person with an id, name, company id and guest flag.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmployeeGuest implements Serializable {
    @SerializedName("id")
    long id;
    @SerializedName("name")
    String name;
    @SerializedName("company_id")
    long companyId;
    @SerializedName("is_guest")
    int isGuest;

    /**
     * Sets only the id and name, so companyId and isGuest stay 0 on objects created here rather
     * than parsed.
     */
    public EmployeeGuest(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
