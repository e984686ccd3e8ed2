/*
 * Gson wrapper that reads a "data" array into a list of Location records.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LocationResponse {
    @SerializedName("data")
    public ArrayList<Location> locations;
}
