/*
 * Gson model of one location's health report: a numeric score, names, and nested pos, roster and
 * cafe tab health. getHealthStatus maps the numeric score to the same three levels used by
 * CafeHealth and RosterHealth. The nested parts each carry their own status, and this class does
 * not combine them into its own result.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import ops.hungerbox.com.hungerboxops.model.callback.HealthStatusIdentifiable;

public class LocationHealth implements HealthStatusIdentifiable{

    /**
     * Public as well as exposed through accessors, so it can be written directly.
     */
    @SerializedName("location_id")
    public long locationId ;

    @SerializedName("health")
    int health;
    @SerializedName("location")
    String location;
    @SerializedName("company")
    String company;
    @SerializedName("pos")
    CompanyPos companyPos;
    @SerializedName("rosters")
    RosterHealth rosterHealth;
    @SerializedName("cafe_tabs")
    CafeHealth cafeHealth;

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public CompanyPos getCompanyPos() {
        return companyPos;
    }

    public void setCompanyPos(CompanyPos companyPos) {
        this.companyPos = companyPos;
    }

    public RosterHealth getRosterHealth() {
        return rosterHealth;
    }

    public void setRosterHealth(RosterHealth rosterHealth) {
        this.rosterHealth = rosterHealth;
    }

    public CafeHealth getCafeHealth() {
        return cafeHealth;
    }

    public void setCafeHealth(CafeHealth cafeHealth) {
        this.cafeHealth = cafeHealth;
    }

    /**
     * Gives "location : company : health", and a missing name prints as null.
     */
    @Override
    public String toString() {
        return location +" : "+ company + " : " + health;
    }

    // 2 = ok, 1 = warning, 0 = critical
    @Override
    public int getHealthStatus() {
        // Only an exact 100 is ok. For example, 100 gives 2, 75 gives 1, and both 50 and anything
        // below it give 0.
        if (health == 100 )
            return 2;
        else if (health > 50)
            return 1;
        return 0;
    }
}
