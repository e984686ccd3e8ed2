/*
 * Persists per-vendor order limits as an ORMLite table row keyed by vendorId, with field
 * initializers as the defaults of a new instance.
 */
package ops.hungerbox.com.hungerboxops.config;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "vendor_config")
public class VendorConfig {
    /**
     * The key defaults to 1, so an instance saved without setVendorId uses key 1 and shares that
     * row with any other unset instance.
     */
    @DatabaseField(id = true)
    long vendorId = 1;
    @DatabaseField
    long vendorOrderLimit = 200;

    @DatabaseField
    int processedAllowed = 1;

    @DatabaseField
    long orderIdleTime = 200;


    public long getVendorId() {
        return vendorId;
    }

    public void setVendorId(long vendorId) {
        this.vendorId = vendorId;
    }

    public long getVendorOrderLimit() {
        return vendorOrderLimit;
    }

    public void setVendorOrderLimit(long vendorOrderLimit) {
        this.vendorOrderLimit = vendorOrderLimit;
    }

    public int getProcessedAllowed() {
        return processedAllowed;
    }

    public void setProcessedAllowed(int processedAllowed) {
        this.processedAllowed = processedAllowed;
    }

    public long getOrderIdleTime() {
        return orderIdleTime;
    }

    public void setOrderIdleTime(long orderIdleTime) {
        this.orderIdleTime = orderIdleTime;
    }
}
