/*
 * Plain bean that holds the location, vendor, occasion and weekday of a menu request, plus a
 * refreshCache flag.
 */
package ops.hungerbox.com.hungerboxops.vendor.model;

public class EnableMenu {

    /**
     * Location and vendor ids are kept as strings here, while occasionId and dayOfWeek are ints.
     */
    private String locationId;
    private String vendorId;
    private int occasionId;
    private int dayOfWeek;
    /**
     * Defaults to false until set.
     */
    private boolean refreshCache;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public int getOccasionId() {
        return occasionId;
    }

    public void setOccasionId(int occasionId) {
        this.occasionId = occasionId;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public boolean isRefreshCache() {
        return refreshCache;
    }

    public void setRefreshCache(boolean refreshCache) {
        this.refreshCache = refreshCache;
    }


}
