/*
 * Gson envelope for the "data" object; its getter is named getLeavesData, but it returns the same
 * field.
 */
package ops.hungerbox.com.hungerboxops.lms.model;

public class LeavesDataResponse{

	@com.google.gson.annotations.SerializedName("data")
	private LeavesData data;

	public void setData(LeavesData data){
		this.data = data;
	}

	public LeavesData getLeavesData(){
		return data;
	}

}
