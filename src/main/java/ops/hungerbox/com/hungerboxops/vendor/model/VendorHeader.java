package ops.hungerbox.com.hungerboxops.vendor.model;

/**
 * A section title cell of the vendor grid; an empty text makes a blank filler cell.
 */
public class VendorHeader {

    private String header;

    public VendorHeader(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
