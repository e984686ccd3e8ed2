/*
 * Unwraps the data object of a POS health reply into VendorPosHealths, which holds the total,
 * active and inactive lists. The getter returns null if data is missing.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class VendorPosHealthRepsone {

    /**
     * data : {"total_list":[{"vendor_name":"IoT Test Wallet","last_login_at":"","updated_at":"2019-06-13T11:07:50.772Z","pending_order_count":4,"colour":"red"}],"active_list":[{"vendor_name":"IoT Test Wallet","last_login_at":"","updated_at":"2019-06-13T11:07:50.772Z","version":"4","pending_order_count":4,"is_charging":1,"battery":89}],"inactive_list":[{"vendor_name":"IoT Test Wallet","last_login_at":"","updated_at":"2019-06-13T11:07:50.772Z","pending_order_count":4,"colour":"red"}]}
     */

    @SerializedName("data")
    VendorPosHealths vendorPosHealths;

    /**
     * In the sample above, entries in different lists carry different keys, so fields an entry
     * lacks stay null or 0.
     */
    public VendorPosHealths getVendorPosHealths() {
        return vendorPosHealths;
    }

    public void setVendorPosHealths(VendorPosHealths vendorPosHealths) {
        this.vendorPosHealths = vendorPosHealths;
    }

}
