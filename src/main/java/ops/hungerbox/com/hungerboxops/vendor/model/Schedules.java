package ops.hungerbox.com.hungerboxops.vendor.model;

import com.google.gson.annotations.SerializedName;

/**
 * A vendor schedule: the occasion it belongs to and its id, which the availability call switches.
 */
public class Schedules {

    @SerializedName("occ_id")
    private int occId;

    @SerializedName("vs_id")
    private int vsId;

    public int getOccId() {
        return occId;
    }

    public int getVsId() {
        return vsId;
    }
}
