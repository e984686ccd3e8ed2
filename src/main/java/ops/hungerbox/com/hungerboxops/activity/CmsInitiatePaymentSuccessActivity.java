/*
 * Confirms a started CMS payment and, on Continue or back, opens the hardware health screen and
 * closes itself.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.model.CmsPaymentResponse;

public class CmsInitiatePaymentSuccessActivity extends AppCompatActivity {
    CmsPaymentResponse cmsPaymentResponse;
    Button btContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cms_initiate_payment_success);
        cmsPaymentResponse = (CmsPaymentResponse) getIntent().getSerializableExtra("PaymentResponse");

        btContinue = findViewById(R.id.bt_continue);
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });

    }

    /**
     * Shared by the Continue button and back navigation, so both lead to the same health screen.
     */
    private void exitActivity() {
        Intent intent = new Intent(CmsInitiatePaymentSuccessActivity.this, HardwareHealthActivity.class);
        startActivity(intent);
        // Not left on the stack beneath the health screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling and then still opens the health screen through
        // exitActivity.
        super.onBackPressed();
        exitActivity();
    }
}
