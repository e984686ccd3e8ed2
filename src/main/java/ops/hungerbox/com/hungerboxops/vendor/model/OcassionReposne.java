/*
 * Gson wrapper for a list of Ocassion objects under the JSON key "data".
 */
package ops.hungerbox.com.hungerboxops.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OcassionReposne {

    @SerializedName("data")
    public ArrayList<Ocassion> ocassions;


    public ArrayList<Ocassion> getOcassions() {
        // A missing list yields a new empty list that is not stored, so items added to it are
        // lost.
        if (ocassions == null) return new ArrayList<>();
        return ocassions;
    }
}
