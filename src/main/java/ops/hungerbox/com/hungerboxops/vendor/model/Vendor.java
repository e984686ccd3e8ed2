package ops.hungerbox.com.hungerboxops.vendor.model;

import com.google.gson.annotations.SerializedName;

/**
 * A vendor of the location; disable is true when its schedule for the occasion is switched off.
 */
public class Vendor {

    @SerializedName("vendor_id")
    private int vendorId;

    @SerializedName("name")
    private String name;

    @SerializedName("disable")
    private boolean disable;

    public int getVendorId() {
        return vendorId;
    }

    public String getName() {
        return name;
    }

    public boolean isDisable() {
        return disable;
    }
}
