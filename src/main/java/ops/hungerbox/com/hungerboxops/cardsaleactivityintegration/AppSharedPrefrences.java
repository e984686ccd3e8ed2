/*
 * Keeps one process-wide settings object, created on first request and then shared by every caller
 * for the life of the process. The card-sale values are written through setters, but only the
 * reference id and session token can be read back here. The gateway environment and network source
 * are not stored at all: their getters return fixed constants.
 */
package ops.hungerbox.com.hungerboxops.cardsaleactivityintegration;

import com.mswipetech.wisepad.sdk.MSWisepadController;

/**
 * The mswipe merchant session and sale settings of the running app, kept in memory: a new process
 * logs the merchant in again before each card sale.
 */
public class AppSharedPrefrences {

    /**
     * Set once by the accessor and never cleared, so values written to it outlive any single
     * screen.
     */
    private static AppSharedPrefrences instance;

    /**
     * Null until set; the card-sale screen passes this and the session token, taken from its
     * extras, to processCardSale.
     */
    private String referenceId;
    private String sessionToken;
    private String currencyCode;
    private boolean tipEnabled;
    /**
     * Zero until set, like the other numeric and boolean settings.
     */
    private float conveniencePercentage;
    private float servicePercentageOnConvenience;
    private boolean pinBypass;
    private boolean receiptEnabled;

    /**
     * Synchronized so that two threads arriving together on first use cannot each build their own
     * instance and lose the other's values.
     */
    public static synchronized AppSharedPrefrences getAppSharedPrefrencesInstace() {
        if (instance == null) {
            instance = new AppSharedPrefrences();
        }
        return instance;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setTipEnabled(boolean tipEnabled) {
        this.tipEnabled = tipEnabled;
    }

    public void setConveniencePercentage(float conveniencePercentage) {
        this.conveniencePercentage = conveniencePercentage;
    }

    public void setServicePercentageOnConvenience(float servicePercentageOnConvenience) {
        this.servicePercentageOnConvenience = servicePercentageOnConvenience;
    }

    public void setPinBypass(boolean pinBypass) {
        this.pinBypass = pinBypass;
    }

    public void setReceiptEnabled(boolean receiptEnabled) {
        this.receiptEnabled = receiptEnabled;
    }

    /**
     * The card gateway the app's sales run against.
     */
    public MSWisepadController.GATEWAY_ENVIRONMENT getGatewayEnvironment() {
        // Returns PRODUCTION on every call, whatever has been set; the card-sale screen reads this
        // enum back from its extras as a serializable value.
        return MSWisepadController.GATEWAY_ENVIRONMENT.PRODUCTION;
    }

    /**
     * How the reader reaches the gateway.
     */
    public MSWisepadController.NETWORK_SOURCE getNetworkSource() {
        return MSWisepadController.NETWORK_SOURCE.WIFI;
    }
}
