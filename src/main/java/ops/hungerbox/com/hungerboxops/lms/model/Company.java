/*
 * Gson model for a nested company object, exposing only the CompanyData under its "data" key.
 */
package ops.hungerbox.com.hungerboxops.lms.model;

public class Company{

	@com.google.gson.annotations.SerializedName("data")
	private CompanyData companyData;

	public void setCompanyData(CompanyData companyData){
		this.companyData = companyData;
	}

	public CompanyData getCompanyData(){
		return companyData;
	}

}
