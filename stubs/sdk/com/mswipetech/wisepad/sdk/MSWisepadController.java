// Stand-in for the mswipe WisePad SDK (com.mswipetech.*), which cannot be had here: the controller
// that logs the merchant in to the card gateway and runs a card sale on the WisePad reader. Called
// members only. The gateway and the reader are played here: a merchant login is checked against the
// merchant accounts below, and a sale is approved when the session is one this controller opened
// and the amount is a positive number. Answers arrive on the main thread, as the SDK's do.
package com.mswipetech.wisepad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mswipetech.sdk.network.MSGatewayConnectionListener;
import com.mswipetech.wisepad.sdk.data.CardSaleResponseData;
import com.mswipetech.wisepad.sdk.data.LoginResponseData;
import com.mswipetech.wisepad.sdk.data.MSDataStore;
import com.mswipetech.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Talks to the card gateway and the reader for one merchant session.
 */
public class MSWisepadController {

    /**
     * The gateway a session runs against.
     */
    public enum GATEWAY_ENVIRONMENT { LABS, PRODUCTION }

    /**
     * How the device reaches the gateway.
     */
    public enum NETWORK_SOURCE { WIFI, SIM }

    /**
     * Merchant id to pin of the accounts the gateway knows.
     */
    private static final Map<String, String> MERCHANTS =
            Collections.singletonMap("YOUR_MERCHANT_ID", "YOUR_MERCHANT_PIN");

    private static MSWisepadController sharedController;
    private static NETWORK_SOURCE networkSource;

    /**
     * Merchant id of each session token that a login issued.
     */
    private final Map<String, String> sessions = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GATEWAY_ENVIRONMENT environment;
    private MSGatewayConnectionListener connectionListener;

    private MSWisepadController() {
    }

    /**
     * The one controller of the app, set to the given gateway; a null listener keeps the earlier one.
     */
    public static synchronized MSWisepadController getSharedMSWisepadController(Context context,
            GATEWAY_ENVIRONMENT environment, NETWORK_SOURCE source, MSGatewayConnectionListener listener) {
        if (sharedController == null) {
            sharedController = new MSWisepadController();
        }
        sharedController.environment = environment;
        networkSource = source;
        if (listener != null) {
            sharedController.connectionListener = listener;
        }
        return sharedController;
    }

    public static void setNetworkSource(NETWORK_SOURCE source) {
        networkSource = source;
    }

    /**
     * Logs the merchant in to the gateway. Can be called from any thread.
     */
    public void authenticateMerchant(String merchantId, String pin, MSWisepadControllerResponseListener listener) {
        final MSGatewayConnectionListener connection = connectionListener;
        final String gateway = environment + " over " + networkSource;
        if (connection != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    connection.Connecting(gateway);
                    connection.Connected(gateway);
                }
            });
        }
        LoginResponseData data;
        if (merchantId == null || pin == null || !pin.equals(MERCHANTS.get(merchantId))) {
            data = new LoginResponseData("Invalid merchant id or pin");
        } else {
            String token = UUID.randomUUID().toString();
            synchronized (sessions) {
                sessions.put(token, merchantId);
            }
            data = new LoginResponseData("Merchant", merchantId, token);
        }
        answer(listener, data);
    }

    /**
     * Runs a card sale on the reader: the amount may carry grouping commas ("2,000.00"). Declined
     * when the session was not opened by a login of the same merchant or the amount is not positive.
     */
    public void processCardSale(String referenceId, String sessionToken, String amount, String receiptNo,
            MSWisepadControllerResponseListener listener) {
        double value;
        try {
            value = Double.parseDouble(amount.replace(",", ""));
        } catch (RuntimeException e) {
            value = 0;
        }
        CardSaleResponseData data;
        synchronized (sessions) {
            if (!sessions.containsKey(sessionToken) || !sessions.get(sessionToken).equals(referenceId)) {
                data = new CardSaleResponseData(false, "Invalid session, please login again");
            } else if (value <= 0) {
                data = new CardSaleResponseData(false, "Invalid amount " + amount);
            } else if (receiptNo == null || receiptNo.isEmpty()) {
                data = new CardSaleResponseData(false, "Receipt number missing");
            } else {
                data = new CardSaleResponseData(true, null);
            }
        }
        answer(listener, data);
    }

    private void answer(final MSWisepadControllerResponseListener listener, final MSDataStore data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReponseData(data);
            }
        });
    }
}
