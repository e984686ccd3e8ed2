package ops.hungerbox.com.hungerboxops.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One entry of the vendor details answer: the vendors of the asked occasion.
 */
public class Ocassion {

    @SerializedName("vendor_response")
    private VendorResponse vendorResponse;

    public VendorResponse getVendorResponse() {
        return vendorResponse;
    }

    /**
     * Wraps the vendor list, read from the JSON key "vendor".
     */
    public static class VendorResponse {
        public ArrayList<Vendor> vendor;
    }
}
