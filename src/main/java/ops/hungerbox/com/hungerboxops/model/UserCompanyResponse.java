/*
 * Wraps the data object of a reply as a UserCompany.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class UserCompanyResponse {

    /**
     * data : {"company_id":165,"cafeteria_id":192}
     */

    @SerializedName("data")
    UserCompany userCompany;

    /**
     * Returns a new UserCompany when data was missing. It is not stored, so changes made to it are
     * lost.
     */
    public UserCompany getUserCompany() {
        return userCompany == null ? new UserCompany() : userCompany;
    }

}
