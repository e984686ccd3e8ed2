/*
 * Carries a user account both ways through Gson. A login body is built from the chaining setters
 * for userName and password, and the reply brings authToken back on the same type. The profile
 * setters fill the record that registration sends. The JSON keys are the @SerializedName values,
 * so renaming a Java field leaves the wire format alone.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user account: the login request and reply, and the employee record that registration
 * creates or updates and card mapping reads.
 */
public class User implements Serializable {
    /**
     * Stays 0 until a reply carries an id, since Gson leaves absent keys at their default.
     */
    @SerializedName("id")
    long id;
    @SerializedName("username")
    String userName;
    @SerializedName("password")
    String password;
    @SerializedName("auth_token")
    String authToken;
    @SerializedName("name")
    String name;
    @SerializedName("email")
    String email;
    @SerializedName("phone")
    String phone;
    @SerializedName("company_id")
    long companyId;
    @SerializedName("location_id")
    long locationId;
    /**
     * The id and the nested employee type below are separate keys, and setting one does not change
     * the other.
     */
    @SerializedName("employee_type_id")
    long employeeTypeId;
    @SerializedName("employee_type")
    EmployeeGuest employeeType;
    /**
     * A primitive is always written by Gson, so this key goes out as false unless
     * setPasswordLink(true) is called.
     */
    @SerializedName("password_link")
    boolean passwordLink;
    @SerializedName("card_type")
    String cardType;
    @SerializedName("card_code")
    String cardCode;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns this so the call can be chained with setPassword when building a login body.
     */
    public User setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * Chains the same way as setUserName. The value goes into the body under the "password" key.
     */
    public User setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getEmployeeTypeId() {
        return employeeTypeId;
    }

    public void setEmployeeTypeId(long employeeTypeId) {
        this.employeeTypeId = employeeTypeId;
    }

    public void setEmployeeType(EmployeeGuest employeeType) {
        this.employeeType = employeeType;
    }

    /**
     * When true the server sends the new user a link to set a password.
     */
    public void setPasswordLink(boolean passwordLink) {
        this.passwordLink = passwordLink;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardCode() {
        return cardCode;
    }

    /**
     * Drops the secrets (token, password) so that they are not sent back with the record.
     */
    public void clearKeys() {
        // With Gson's default settings null fields are skipped, so after this call neither key
        // appears in the serialized record.
        authToken = null;
        password = null;
    }
}
