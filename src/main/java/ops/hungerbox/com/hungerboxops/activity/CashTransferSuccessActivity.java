/*
 * Confirms that an amount was received from an admin user, both read as string extras from the
 * launching intent, and moves on to HardwareHealthActivity when Continue or Back is pressed.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ops.hungerbox.com.hungerboxops.R;

public class CashTransferSuccessActivity extends AppCompatActivity {

    TextView tvRechargeSuccess;
    Button btContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_transfer_success);

        tvRechargeSuccess = findViewById(R.id.tv_recharge_success);
        btContinue = findViewById(R.id.bt_continue);

        Intent i = getIntent();
        // A missing extra shows up as the text "null" in the message, since string concatenation
        // renders a null reference that way.
        tvRechargeSuccess.setText("You Received Rs "+ i.getStringExtra("amount")+" From "+i.getStringExtra("adminUser"));

        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });

    }

    /**
     * Both Continue and Back come here, so either one leads to the same next screen.
     */
    private void exitActivity(){
        startActivity(new Intent(CashTransferSuccessActivity.this, HardwareHealthActivity.class));
        // Not left on the stack beneath the health screen.
        finish();
    }

    /**
     * Back, like Continue, finishes this screen and starts HardwareHealthActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitActivity();
    }
}
