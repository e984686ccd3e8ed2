package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * Query for a user by employee id within a company.
 */
public class UserFetch {

    @SerializedName("company_id")
    long companyId;

    @SerializedName("username")
    String userName;

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
