/*
 * Gson wrapper for a list of ListOccasions under the JSON key "data".
 */
package ops.hungerbox.com.hungerboxops.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Occasions {

    @SerializedName("data")
    private ArrayList<ListOccasions> listOccasions;

    /**
     * Returns null when "data" was absent.
     */
    public ArrayList<ListOccasions> getListOccasions() {
        return listOccasions;
    }

    public void setListOccasions(ArrayList<ListOccasions> listOccasions) {
        this.listOccasions = listOccasions;
    }
}
