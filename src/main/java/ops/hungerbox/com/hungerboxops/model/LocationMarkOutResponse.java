/*
 * Plain holder for a LocationMarkOut, with ordinary getter and setter.
 */
package ops.hungerbox.com.hungerboxops.model;

public class LocationMarkOutResponse {

    private LocationMarkOut locationMarkOut;

    public LocationMarkOut getLocationMarkOut() {
        return locationMarkOut;
    }

    public void setLocationMarkOut(LocationMarkOut locationMarkOut) {
        this.locationMarkOut = locationMarkOut;
    }
}
