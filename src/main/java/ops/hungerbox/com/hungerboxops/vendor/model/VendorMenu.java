/*
 * Gson wrapper for a list of MenuDetail items under the JSON key "data".
 */
package ops.hungerbox.com.hungerboxops.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VendorMenu {

    @SerializedName("data")
    private ArrayList<MenuDetail> menuDetails;

    /**
     * Returns null when the response had no "data".
     */
    public ArrayList<MenuDetail> getData() {
        return menuDetails;
    }

    public void setData(ArrayList<MenuDetail> menuDetails) {
        this.menuDetails = menuDetails;
    }

}
