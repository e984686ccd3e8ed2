package ops.hungerbox.com.hungerboxops.vendor.model;

import com.google.gson.annotations.SerializedName;

/**
 * A vendor with its menu; active is 1 for an active vendor.
 */
public class VendorData {

    @SerializedName("name")
    private String name;

    @SerializedName("active")
    private int active;

    @SerializedName("vendor_menu")
    private VendorMenu vendorMenu;

    public String getName() {
        return name;
    }

    public int getActive() {
        return active;
    }

    public VendorMenu getVendorMenu() {
        return vendorMenu;
    }
}
