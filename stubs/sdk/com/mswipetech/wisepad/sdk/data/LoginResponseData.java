// Stand-in for the mswipe WisePad SDK (com.mswipetech.*), which cannot be had here: the answer of a
// merchant login. Called members only.
package com.mswipetech.wisepad.sdk.data;

/**
 * A merchant login: the session the card sale needs and the merchant's sale settings.
 */
public class LoginResponseData extends MSDataStore {

    String firstName;
    String referenceId;
    String sessionTokeniser;
    String currency = "INR";
    boolean tipsRequired;
    float conveniencePercentage;
    float serviceTax;
    boolean pinBypass;
    boolean receiptRequired = true;
    boolean firstTimePasswordChanged = true;

    /**
     * A failed login, with its reason.
     */
    public LoginResponseData(String failureReason) {
        super(false, failureReason);
    }

    /**
     * A login that opened the session with the given token.
     */
    public LoginResponseData(String firstName, String referenceId, String sessionTokeniser) {
        super(true, null);
        this.firstName = firstName;
        this.referenceId = referenceId;
        this.sessionTokeniser = sessionTokeniser;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getSessionTokeniser() {
        return sessionTokeniser;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isTipsRequired() {
        return tipsRequired;
    }

    public float getConveniencePercentage() {
        return conveniencePercentage;
    }

    public float getServiceTax() {
        return serviceTax;
    }

    public boolean isPinBypass() {
        return pinBypass;
    }

    public boolean isReceiptRequired() {
        return receiptRequired;
    }

    public boolean isFirstTimePasswordChanged() {
        return firstTimePasswordChanged;
    }
}
