/*
 * Confirms a submitted challan and sends the user on to the hardware health screen, whether they
 * tap Continue or press back.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import ops.hungerbox.com.hungerboxops.R;

public class UploadChallanSuccessActivity extends AppCompatActivity {
    Button btContinue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_success);
        btContinue=findViewById(R.id.bt_continue);
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
    }

    private void exitActivity() {
        startActivity(new Intent(this, HardwareHealthActivity.class));
        // Not left on the stack beneath the health screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed closes this screen first, then exitActivity opens the health screen,
        // so back leads to the same place as Continue.
        super.onBackPressed();
        exitActivity();
    }
}
