/*
 * Gson wrapper that reads a response's "data" array into a list of EmployeeType values. The list
 * is null when the key is missing.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EmployeeTypeResponse {
    @SerializedName("data")
    ArrayList<EmployeeType> employeeTypes;

    public ArrayList<EmployeeType> getEmployeeTypes() {
        return employeeTypes;
    }

    public void setEmployeeTypes(ArrayList<EmployeeType> employeeTypes) {
        this.employeeTypes = employeeTypes;
    }
}
