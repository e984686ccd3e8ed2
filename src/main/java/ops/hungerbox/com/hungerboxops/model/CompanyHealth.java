/*
 * Gson model pairing a company's "pos" data with an integer "health" score.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class CompanyHealth {
    @SerializedName("pos")
    CompanyPos companyPos;
    @SerializedName("health")
    int health;
}
