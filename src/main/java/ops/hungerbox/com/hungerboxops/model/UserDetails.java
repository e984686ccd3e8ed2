/*
 * Gson fills an employee found by lookup: the numeric id, the employee id as text, the name, the
 * phone, the wallet balance and the nested company. There are only getters, so a reply is read and
 * not edited.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

/**
 * The employee found by a card code or a user name, with the wallet balance to recharge.
 */
public class UserDetails {

    @SerializedName("id")
    long id;

    @SerializedName("emp_id")
    String empId;

    @SerializedName("name")
    String employeeName;

    @SerializedName("phone")
    String employeePhone;

    /**
     * Stays 0 when the reply omits wallet_amount, which reads the same as an empty wallet.
     */
    @SerializedName("wallet_amount")
    double walletAmount;

    @SerializedName("company")
    UserCompanyResponse userCompanyResponse;

    public long getId() {
        return id;
    }

    public String getEmpId() {
        return empId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getEmployeePhone() {
        return employeePhone;
    }

    public double getWalletAmount() {
        return walletAmount;
    }

    public UserCompanyResponse getUserCompanyResponse() {
        return userCompanyResponse;
    }
}
