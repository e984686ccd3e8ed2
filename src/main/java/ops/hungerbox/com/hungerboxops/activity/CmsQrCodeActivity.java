/*
 * Shows the QR code for a CMS payment passed in as an intent extra, along with its amount, and
 * Proceed opens the payment details form with the same payment. The window is flagged secure,
 * which keeps the screen out of screenshots and recent-app previews. On each resume it checks that
 * the device clock is set automatically. Only then is the QR judged against the configured expiry,
 * and an expired code is replaced by a text notice.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.WriterException;

import java.util.Calendar;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.config.Config;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.CmsPayment;
import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.util.AppUtil;
import ops.hungerbox.com.hungerboxops.util.QrUtil;

public class CmsQrCodeActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView tvTitle, tvAmount, tvQrCode;
    ImageView ivQrCode;
    Button btnProceed;
    RelativeLayout rlQrCode;
    GenericPopUpFragment automaticTimePopUpFragment;
    CmsPayment cmsPayment;
    String activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cms_qr_code);
        toolbar = findViewById(R.id.tb_global);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        ivQrCode = findViewById(R.id.iv_qr_code);
        btnProceed = findViewById(R.id.bt_proceed);
        tvAmount = findViewById(R.id.et_amount);
        tvQrCode = findViewById(R.id.tv_qr_code);
        rlQrCode = findViewById(R.id.rl_qr);

        cmsPayment = (CmsPayment) getIntent().getSerializableExtra("PaymentResponse");
        activity = getIntent().getStringExtra("activity");
        tvTitle.setText("QR Code");
        tvAmount.setText("Rs " + cmsPayment.getAmount());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setBarCode();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);


        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CmsPaymentDetailsActivity.class);
                intent.putExtra("PaymentResponse", cmsPayment);
                startActivity(intent);
            }
        });
    }

    public void setBarCode() {
        try {
            // 175 dp converted to pixels for this device, for example 525 px at 480 dpi, and used
            // as the QR bitmap's size.
            int dimension = Math.round(CmsPaymentDetailsActivity.convertDpToPixel(175f, this));

            if (cmsPayment == null) {
                ivQrCode.setVisibility(View.INVISIBLE);
                return;
            }
            String qrCode = cmsPayment.getQrPayLoadResponse().getQrPayLoad().toString();
            Bitmap bitmap = QrUtil.encodeAsBitmap(qrCode, dimension);
            ivQrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * With the extra "CmsHistoryAdapter" the screen only finishes, and any other non-null value
     * does nothing here. Without the extra, it opens HardwareHealthActivity and finishes.
     */
    private void exitActivity() {
        if (activity != null) {
            if (activity.equals("CmsHistoryAdapter")) {
                finish();
            }
        } else {
            Intent intent = new Intent(this, HardwareHealthActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isTimeAutomatic = AppUtil.isTimeAutomatic(this);
        if (!isTimeAutomatic) {
            // An earlier pop-up is dismissed first so that repeated resumes don't stack them;
            // errors from dismissing are only logged.
            if (automaticTimePopUpFragment != null) {
                try {
                    automaticTimePopUpFragment.dismiss();
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }
            automaticTimePopUpFragment = AppUtil.showAutomaticTimePopUp(this);
        } else {
            // Expiry is checked only when the clock is automatic, because the check compares
            // against device time.
            boolean isQrExpired = isQrExpired(cmsPayment);
            if (isQrExpired) {
                rlQrCode.setVisibility(View.GONE);
                tvQrCode.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isQrExpired(CmsPayment cmsPayment) {
        Config config = DbHandler.getDbHandler(this).getConfig();
        long createdTime = cmsPayment.getCreatedAt();
        // createdAt is taken as seconds and multiplied to milliseconds, then the configured expiry
        // is added as milliseconds. For example, createdAt 100 and an expiry of 60,000 give
        // 160,000 ms, one minute after creation.
        long expiryTime = (createdTime * 1000) + config.getQr_expire_time();

        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();

        // A QR code at exactly its expiry time still counts as valid.
        return expiryTime < currentTime;
    }
}
