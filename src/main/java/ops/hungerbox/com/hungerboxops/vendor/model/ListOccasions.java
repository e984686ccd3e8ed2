package ops.hungerbox.com.hungerboxops.vendor.model;

import com.google.gson.annotations.SerializedName;

/**
 * One occasion (meal slot) of a location, as listed by the occasions call.
 */
public class ListOccasions {

    @SerializedName("occasion_id")
    private int occasionId;

    @SerializedName("name")
    private String name;

    /**
     * The server's "now" in epoch seconds, sent with every occasion.
     */
    @SerializedName("current_timestamp")
    private long currentTimestamp;

    public int getOccasionId() {
        return occasionId;
    }

    public String getName() {
        return name;
    }

    public long getCurrentTimestamp() {
        return currentTimestamp;
    }
}
