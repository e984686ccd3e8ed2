package ops.hungerbox.com.hungerboxops.util;

import android.app.Activity;

import com.eze.api.EzeAPI;

import org.json.JSONException;
import org.json.JSONObject;

import ops.hungerbox.com.hungerboxops.model.UserDetails;

/**
 * Drives the Ezetap card reader. Each call answers in the activity's onActivityResult: initializing
 * and preparing the reader under request code 10002, a card sale under 10006, with the extra
 * "response" holding the reader's JSON answer.
 */
public class EzetapUtils {

    private static final int REQUEST_CODE_PREPARE = 10002;
    private static final int REQUEST_CODE_SALE = 10006;
    private static final String APP_KEY = "YOUR_EZETAP_APP_KEY";
    private static final String MERCHANT_NAME = "YOUR_MERCHANT_NAME";
    private static final String USER_NAME = "YOUR_EZETAP_USER";

    /**
     * Registers the app with the reader service, which readies the reader too.
     */
    public void initEzetap(Activity activity) {
        try {
            JSONObject config = new JSONObject()
                    .put("prodAppKey", APP_KEY)
                    .put("merchantName", MERCHANT_NAME)
                    .put("userName", USER_NAME)
                    .put("currencyCode", "INR")
                    .put("appMode", "PROD")
                    .put("captureSignature", false)
                    .put("prepareDevice", true);
            EzeAPI.initialize(activity, REQUEST_CODE_PREPARE, config);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Readies the reader of an initialized service again.
     */
    public void prepareEzetap(Activity activity) {
        EzeAPI.prepareDevice(activity, REQUEST_CODE_PREPARE);
    }

    /**
     * Starts a card sale of the amount, referenced by the server's transaction id, for the employee.
     */
    public void doCardTxn(Activity activity, UserDetails user, String transactionId, String amount) {
        try {
            JSONObject customer = new JSONObject()
                    .put("name", user.getEmployeeName())
                    .put("mobileNo", user.getEmployeePhone())
                    .put("email", "");
            JSONObject options = new JSONObject()
                    .put("references", new JSONObject().put("reference1", transactionId))
                    .put("customer", customer);
            JSONObject request = new JSONObject()
                    .put("amount", amount)
                    .put("options", options)
                    .put("mode", "SALE");
            EzeAPI.cardTransaction(activity, REQUEST_CODE_SALE, request);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
