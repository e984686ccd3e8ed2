// Stand-in for the Ezetap card-reader SDK (com.eze.api), which cannot be had here. Called members
// only. As in the SDK, each call opens the reader's screen with startActivityForResult on the calling
// activity, and the answer comes back to its onActivityResult under the caller's request code, as
// the extra "response" (a JSON text). The reader itself is played by EzeAPIActivity.
package com.eze.api;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Entry points of the Ezetap reader service.
 */
public class EzeAPI {

    static final String ACTION = "action";
    static final String REQUEST = "request";

    /**
     * Registers the app with the reader service: the request names the app key and merchant.
     */
    public static void initialize(Activity activity, int requestCode, JSONObject request) {
        call(activity, requestCode, "initialize", request);
    }

    /**
     * Connects and readies the card reader; the service must be initialized.
     */
    public static void prepareDevice(Activity activity, int requestCode) {
        call(activity, requestCode, "prepareDevice", new JSONObject());
    }

    /**
     * Runs a card transaction: {"amount", "mode", "options": {"references": {"reference1"},
     * "customer": {"name", "mobileNo", "email"}}}.
     */
    public static void cardTransaction(Activity activity, int requestCode, JSONObject request) {
        call(activity, requestCode, "cardTransaction", request);
    }

    private static void call(Activity activity, int requestCode, String action, JSONObject request) {
        Intent intent = new Intent(activity, EzeAPIActivity.class);
        intent.putExtra(ACTION, action);
        intent.putExtra(REQUEST, request.toString());
        activity.startActivityForResult(intent, requestCode);
    }
}
