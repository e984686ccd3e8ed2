package ops.hungerbox.com.hungerboxops.cardsaleactivityintegration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mswipetech.wisepad.sdk.MSWisepadController;
import com.mswipetech.wisepad.sdk.data.CardSaleResponseData;
import com.mswipetech.wisepad.sdk.data.MSDataStore;
import com.mswipetech.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

/**
 * Runs one card sale on the mswipe reader for the logged-in merchant session and the amount and
 * receipt number in the extras. It finishes with RESULT_OK and the extras "status" (approved or
 * not) and "cardSaleResponseData" (the reader's answer, with the reason of a decline).
 */
public class CardSaleTransactionView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String amount = intent.getStringExtra("totalamount");
        TextView message = new TextView(this);
        message.setText("Card sale of Rs " + amount + ": insert, swipe or tap the card");
        setContentView(message);

        MSWisepadController controller = MSWisepadController.getSharedMSWisepadController(getApplicationContext(),
                (MSWisepadController.GATEWAY_ENVIRONMENT) intent.getSerializableExtra("gatewayenvironment"),
                (MSWisepadController.NETWORK_SOURCE) intent.getSerializableExtra("networksource"), null);
        controller.processCardSale(intent.getStringExtra("referenceid"), intent.getStringExtra("sessiontoken"),
                amount, intent.getStringExtra("receiptno"), new MSWisepadControllerResponseListener() {
                    @Override
                    public void onReponseData(MSDataStore data) {
                        CardSaleResponseData sale = (CardSaleResponseData) data;
                        Intent result = new Intent();
                        result.putExtra("status", sale.getResponseStatus());
                        result.putExtra("cardSaleResponseData", sale);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
    }
}
