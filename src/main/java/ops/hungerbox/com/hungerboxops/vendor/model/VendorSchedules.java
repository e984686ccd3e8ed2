package ops.hungerbox.com.hungerboxops.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A vendor's schedules for one weekday, one per occasion it serves.
 */
public class VendorSchedules {

    @SerializedName("schedules")
    private ArrayList<Schedules> schedules;

    /**
     * Never returns null: a missing "schedules" array yields a new empty list.
     */
    public ArrayList<Schedules> getSchedules() {
        if (schedules == null) return new ArrayList<>();
        return schedules;
    }
}
