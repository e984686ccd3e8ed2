package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Today's rosters of the signed-in user. Also the reply of the attendance and location posts.
 * on_leave is 1 when the user is on leave today; roster_type tells how the rows behave
 * (1 done after mark-out, 2 bound to its time window, 3 attendance may be marked again).
 */
public class RostersResponse {
    @SerializedName("data")
    ArrayList<Roster> rosters = new ArrayList<>();
    @SerializedName("on_leave")
    int onLeave;
    @SerializedName("roster_type")
    int rosterType;

    public ArrayList<Roster> getRosters() {
        return rosters;
    }

    public int getOnLeave() {
        return onLeave;
    }

    public int getRosterType() {
        return rosterType;
    }

    @Override
    public String toString() {
        return "RostersResponse{rosters=" + rosters + ", onLeave=" + onLeave + ", rosterType=" + rosterType + "}";
    }
}
