/*
 * Groups VendorPosHealth entries into three lists read by Gson. total_list goes into
 * vendorPosHealths, inactive_list into vendorPosInactive, and active_list into vendorPosActive.
 * Each getter returns null for a list the reply leaves out.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VendorPosHealths {
    @SerializedName("total_list")
    ArrayList<VendorPosHealth> vendorPosHealths;
    @SerializedName("inactive_list")
    ArrayList<VendorPosHealth> vendorPosInactive;
    @SerializedName("active_list")
    ArrayList<VendorPosHealth> vendorPosActive;

    public ArrayList<VendorPosHealth> getVendorPosHealths() {
        return vendorPosHealths;
    }

    public void setVendorPosHealths(ArrayList<VendorPosHealth> vendorPosHealths) {
        this.vendorPosHealths = vendorPosHealths;
    }

    public ArrayList<VendorPosHealth> getVendorPosInactive() {
        return vendorPosInactive;
    }

    public void setVendorPosInactive(ArrayList<VendorPosHealth> vendorPosInactive) {
        this.vendorPosInactive = vendorPosInactive;
    }

    public ArrayList<VendorPosHealth> getVendorPosActive() {
        return vendorPosActive;
    }

    public void setVendorPosActive(ArrayList<VendorPosHealth> vendorPosActive) {
        this.vendorPosActive = vendorPosActive;
    }
}
