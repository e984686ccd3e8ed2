package ops.hungerbox.com.hungerboxops.cardsaleactivityintegration;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Helpers of the mswipe card-sale screens.
 */
public class Constants {

    /**
     * Shows a message with a title and an OK button; the context must be an activity.
     */
    public static void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }
}
