/*
 * Gson model holding a location's live and total cafe tab counts. It turns those counts into a
 * three-level health status through HealthStatusIdentifiable.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import ops.hungerbox.com.hungerboxops.model.callback.HealthStatusIdentifiable;

public class CafeHealth implements HealthStatusIdentifiable {
    @SerializedName("live_tabs")
    int liveTabs;
    @SerializedName("total_cafe_tabs")
    int totalCafeTabs;


    /**
     * Inactive tabs are the total minus the live ones, so 5 total with 3 live gives 2. If live
     * exceeds total the result is negative.
     */
    public int getInactive (){
        return  totalCafeTabs - liveTabs;
    }

    public int getLiveTabs() {
        return liveTabs;
    }

    public void setLiveTabs(int liveTabs) {
        this.liveTabs = liveTabs;
    }

    public int getTotalCafeTabs() {
        return totalCafeTabs;
    }

    public void setTotalCafeTabs(int totalCafeTabs) {
        this.totalCafeTabs = totalCafeTabs;
    }

    // 2 = ok, 1 = warning, 0 = critical
    @Override
    public int getHealthStatus() {
        // A location with no tabs counts as critical, even though its inactive count is 0. The
        // order of checks matters: with 4 total and 3 live, inactive is 1 and the status is
        // warning; with 4 and 4 it is ok; with 2 or more inactive, or a negative count, it is
        // critical.
        if (totalCafeTabs == 0)
            return 0;
        else if (getInactive() == 0 )
            return 2;
        else if (getInactive() == 1)
            return 1;
        return 0;
    }
}
