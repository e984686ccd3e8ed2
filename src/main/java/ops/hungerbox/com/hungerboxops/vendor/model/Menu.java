/*
 * Gson wrapper whose "data" object is read into VendorData.
 */
package ops.hungerbox.com.hungerboxops.vendor.model;

import com.google.gson.annotations.SerializedName;

public class Menu {

    @SerializedName("data")
    private VendorData vendorData;

    public VendorData getVendorData() {
        return vendorData;
    }

    public void setVendorData(VendorData vendorData) {
        this.vendorData = vendorData;
    }
}
