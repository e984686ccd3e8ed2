package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import ops.hungerbox.com.hungerboxops.model.callback.HealthStatusIdentifiable;

/**
 * Vendor POS devices of a location: how many there are and how many are active.
 */
public class CompanyPos implements HealthStatusIdentifiable {
    @SerializedName("total")
    int total;
    @SerializedName("active")
    int active;

    public int getTotal() {
        return total;
    }

    /**
     * Devices that are not active, total minus active.
     */
    public int getInactive() {
        return total - active;
    }

    // 2 = ok, 1 = warning, 0 = critical, by the same rule as the cafe tabs
    @Override
    public int getHealthStatus() {
        if (total == 0)
            return 0;
        else if (getInactive() == 0)
            return 2;
        else if (getInactive() == 1)
            return 1;
        return 0;
    }
}
