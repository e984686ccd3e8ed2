/*
 * Wraps a server reply whose data key holds a list of TakeCollection entries, which Gson fills
 * into takeCollections. The getter returns null when data is absent.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TakeCollectionResponse {
    @SerializedName("data")
    ArrayList<TakeCollection> takeCollections;

    public ArrayList<TakeCollection> getTakeCollections() {
        return takeCollections;
    }

    public void setTakeCollections(ArrayList<TakeCollection> takeCollections) {
        this.takeCollections = takeCollections;
    }
}
