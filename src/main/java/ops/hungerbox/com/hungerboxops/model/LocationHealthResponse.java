/*
 * Gson wrapper for the "locations" array of health reports. It is read through a getter that never
 * returns null.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LocationHealthResponse {

    @SerializedName("locations")
    List<LocationHealth> locationHealths ;

    public List<LocationHealth> getLocationHealths() {
        // A missing array is replaced with an empty list that is stored, so later calls return
        // that same list and items added to it are kept.
        if (locationHealths == null)
            locationHealths = new ArrayList<>();
        return locationHealths;
    }

    public void setLocationHealths(List<LocationHealth> locationHealths) {
        this.locationHealths = locationHealths;
    }
}
