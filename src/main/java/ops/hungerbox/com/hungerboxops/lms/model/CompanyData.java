/*
 * Holds a company name from the "name" key; with no setter, only deserialization fills it.
 */
package ops.hungerbox.com.hungerboxops.lms.model;

public class CompanyData{

	@com.google.gson.annotations.SerializedName("name")
	private String name;

	public String getName() {
		return name;
	}
}
