package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * The company an employee belongs to, as nested in a user lookup.
 */
public class UserCompany {

    @SerializedName("company_name")
    String companyName;

    public String getCompanyName() {
        return companyName;
    }
}
