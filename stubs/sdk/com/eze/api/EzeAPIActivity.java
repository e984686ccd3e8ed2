// Stand-in for the Ezetap card-reader SDK (com.eze.api), which cannot be had here: the reader
// service's screen. It answers each call from its request as the service and a reader would:
// initialize checks the app key against the merchant accounts below; prepareDevice and card
// transactions need an initialized service (else error EZECLI_323020); a sale is approved for a
// positive amount with a reference, and the answer carries the amount, the reference and a new
// transaction id. It finishes at once with RESULT_OK (success) or RESULT_CANCELED (failure) and the
// extra "response": {"status": "success"|"fail", "result": {...}, "error": {"code", "message"}}.
package com.eze.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * Plays the Ezetap reader service for one call.
 */
public class EzeAPIActivity extends Activity {

    /**
     * App key to merchant name of the accounts the service knows.
     */
    private static final Map<String, String> MERCHANTS =
            Collections.singletonMap("YOUR_EZETAP_APP_KEY", "YOUR_MERCHANT_NAME");

    /**
     * The merchant the service was initialized for, or null.
     */
    private static String merchant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject response;
        try {
            response = answer(getIntent().getStringExtra(EzeAPI.ACTION),
                    new JSONObject(getIntent().getStringExtra(EzeAPI.REQUEST)));
        } catch (JSONException e) {
            response = fail("EZECLI_INVALID_REQUEST", "Invalid request: " + e.getMessage());
        }
        Intent data = new Intent();
        data.putExtra("response", response.toString());
        setResult("success".equals(response.optString("status")) ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    private static JSONObject answer(String action, JSONObject request) throws JSONException {
        if ("initialize".equals(action)) {
            String name = MERCHANTS.get(request.optString("prodAppKey"));
            if (name == null || !name.equals(request.optString("merchantName"))) {
                merchant = null;
                return fail("EZECLI_INVALID_APP_KEY", "App key not valid for this merchant");
            }
            merchant = name;
            return success(new JSONObject().put("message", "Initialized for " + name));
        }
        if (merchant == null) {
            return fail("EZECLI_323020", "Service not initialized");
        }
        if ("prepareDevice".equals(action)) {
            return success(new JSONObject().put("message", "Device ready"));
        }
        if ("cardTransaction".equals(action)) {
            String reference = request.optJSONObject("options") == null ? ""
                    : request.getJSONObject("options").optJSONObject("references") == null ? ""
                    : request.getJSONObject("options").getJSONObject("references").optString("reference1");
            double amount = request.optDouble("amount", 0);
            if (!"SALE".equals(request.optString("mode")) || reference.isEmpty() || !(amount > 0)) {
                return fail("EZECLI_INVALID_TXN", "Amount, reference or mode not valid");
            }
            JSONObject txn = new JSONObject()
                    .put("txnId", UUID.randomUUID().toString())
                    .put("amount", amount)
                    .put("externalRefNumber", reference)
                    .put("merchantName", merchant)
                    .put("status", "AUTHORIZED");
            return success(new JSONObject().put("txn", txn));
        }
        return fail("EZECLI_UNKNOWN_CALL", "Unknown call " + action);
    }

    private static JSONObject success(JSONObject result) throws JSONException {
        return new JSONObject().put("status", "success").put("result", result);
    }

    private static JSONObject fail(String code, String message) {
        try {
            return new JSONObject().put("status", "fail")
                    .put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
