/*
 * Roster attendance counts, attended against scheduled, turned into a three-level status through
 * HealthStatusIdentifiable.
 */
package ops.hungerbox.com.hungerboxops.model;

import ops.hungerbox.com.hungerboxops.model.callback.HealthStatusIdentifiable;

public class RosterHealth implements HealthStatusIdentifiable {
    int attended;
    int rosters;

    /**
     * Absent is scheduled minus attended, so 5 rosters with 4 attended gives 1. If attended
     * exceeds rosters the result is negative.
     */
    public int getAbsentCount (){
        return rosters - attended;
    }

    public int getAttended() {
        return attended;
    }

    public void setAttended(int attended) {
        this.attended = attended;
    }

    public int getRosters() {
        return rosters;
    }

    public void setRosters(int rosters) {
        this.rosters = rosters;
    }



    // 2 = ok, 1 = warning, 0 = critical
    @Override
    public int getHealthStatus() {
        // With 0 absent the status is ok, with 1 it is warning, and anything else, including a
        // negative count, is critical. Unlike CafeHealth, a location with no rosters at all still
        // reads as ok.
        if (getAbsentCount() == 0 )
            return 2;
        else if (getAbsentCount() == 1)
            return 1;
        return 0;
    }
}
