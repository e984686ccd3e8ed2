package ops.hungerbox.com.hungerboxops.lms.model;

/**
 * Only "name" is mapped. Any other keys in the location object are ignored by Gson.
 */
public class LocationData{

	@com.google.gson.annotations.SerializedName("name")
	private String name;

	public String getName() {
		return name;
	}
}
