package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LocationHealthResponse {

    @SerializedName("locations")
    List<LocationHealth> locationHealthMap ;

    public List<LocationHealth> getLocationHealthMap() {
        // Never returns null. A missing "locations" key yields an empty list, which is kept for
        // later calls.
        if (locationHealthMap == null)
            locationHealthMap = new ArrayList<>();
        return locationHealthMap;
    }

    public void setLocationHealthMap(List<LocationHealth> locationHealthMap) {
        this.locationHealthMap = locationHealthMap;
    }
}
