/*
 * Gson model that reads a response's "data" object into a LocationData, with Lombok generating its
 * getter and setter.
 */
package ops.hungerbox.com.hungerboxops.lms.model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Location {

    @SerializedName("data")
    private LocationData locationData;
}
