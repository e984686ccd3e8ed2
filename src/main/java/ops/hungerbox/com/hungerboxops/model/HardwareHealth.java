/*
 * Gson model holding location and company health entries. Both are JSON objects whose keys Gson
 * parses into Integer map keys.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class HardwareHealth {

    @SerializedName("locations")
    HashMap<Integer,LocationHealth> locationHealthHashMap;
    @SerializedName("companies")
    HashMap<Integer,CompanyHealth> companyHealthHashMap;
}
