/*
 * Holds one vendor's POS health entry as Gson reads it, and orders entries so that red ones come
 * first. Timestamps stay raw strings. isCharging, battery and pendingOrderCount are ints, so each
 * is 0 when its key is absent.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class VendorPosHealth implements Comparable<VendorPosHealth> {


    /**
     * vendor_name : IoT Test Wallet
     * last_login_at :
     * updated_at : 2019-06-13T11:07:50.772Z
     * colour : red
     */

    @SerializedName("vendor_name")
    String vendorName;

    @SerializedName("last_login_at")
    String lastLoginAt;


    @SerializedName("updated_at")
    String updatedAt;

    @SerializedName("colour")
    String colour;


    @SerializedName("version")
    String version;


    /**
     * An int flag; isCharging() returns it unchanged rather than as a boolean.
     */
    @SerializedName("is_charging")
    int isCharging;

    @SerializedName("battery")
    int battery;
    @SerializedName("pending_order_count")
    int pendingOrderCount;


    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getLastLoginAt() {
        return lastLoginAt;
    }

    public void setLastLoginAt(String lastLoginAt) {
        this.lastLoginAt = lastLoginAt;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int isCharging() {
        return isCharging;
    }

    public void setCharging(int charging) {
        isCharging = charging;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public int getPendingOrderCount() {
        return pendingOrderCount;
    }

    /**
     * Method to place red hardwares first
     * */
    @Override
    public int compareTo(VendorPosHealth o) {
        // This red and other green gives -1; both red gives 0; this green and other red gives 1;
        // both non-red gives 0. Matching ignores case, so RED counts as red. Each path calls
        // equalsIgnoreCase on both colours, so both must be non-null.
        if (colour.equalsIgnoreCase("red") && !o.colour.equalsIgnoreCase("red")){
            return -1;
        }else if (colour.equalsIgnoreCase("red") && o.colour.equalsIgnoreCase("red")){
            return 0;
        }else if (!o.colour.equalsIgnoreCase("red")){
            return 0;
        }else {

            return 1;
        }
    }

    public void setPendingOrderCount(int pendingOrderCount) {
        this.pendingOrderCount = pendingOrderCount;
    }
}
