/*
 * Gson model for a vendor's enabled flag; the id comes from the JSON key "vs_id".
 */
package ops.hungerbox.com.hungerboxops.vendor.model;

import com.google.gson.annotations.SerializedName;

public class Availbility {

    private boolean enabled;

    /**
     * Mapped from the JSON key "vs_id" rather than the field name.
     */
    @SerializedName("vs_id")
    private int vsId;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getVsId() {
        return vsId;
    }

    public void setVsId(int vsId) {
        this.vsId = vsId;
    }
}
