/*
 * Confirms a cash transfer with a one-time password before the collection deposit is submitted.
 * The deposit and the OTP request arrive as parcelable extras. verifyOtp writes the typed OTP into
 * the deposit and posts it, moving to the success screen on any reply, while resendOtp posts the
 * saved OTP request again. A 30-second countdown runs from the moment the screen opens and again
 * after each successful resend; it is cancelled in onDestroy.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSerializer;

import java.util.HashMap;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.model.SendOtp;
import ops.hungerbox.com.hungerboxops.model.TakeCollectionDeposit;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class OtpVerificationActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * tvOtp is the resend link, not an OTP field; the countdown's onFinish shows it and a
     * successful resend hides it again.
     */
    TextView tvTitle, tvUserName, tvTimer, tvOtp;
    ProgressBar pbLoad;
    Button btSubmit;
    String adminUser;
    EditText etOtp;


    /**
     * Request body posted unchanged on every resend.
     */
    SendOtp sendOtp;
    /**
     * Deposit posted on submit; its OTP is overwritten on each attempt, and its amount is passed
     * on to the success screen.
     */
    TakeCollectionDeposit takeCollectionDeposit;
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);

        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvUserName = findViewById(R.id.tv_username_title);
        pbLoad = findViewById(R.id.pb_load);
        btSubmit = findViewById(R.id.bt_submit);
        etOtp = findViewById(R.id.et_otp);
        tvTimer = findViewById(R.id.tv_timer);
        tvOtp = findViewById(R.id.tv_resend);

        tvTitle.setText("Cash Transfer");
        toolbar = findViewById(R.id.tb_global);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The 30-second wait begins as soon as the screen opens, before the extras are read.
        startCountDown();

        Intent intent = getIntent();
        adminUser = intent.getStringExtra("adminUser");
        tvUserName.setText("Enter otp received by " + adminUser + " to proceed");

        takeCollectionDeposit = intent.getParcelableExtra("data");
        sendOtp = intent.getParcelableExtra("optData");

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOtp();
            }
        });


        tvOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendOtp();
            }
        });


    }

    private void resendOtp() {
        String url = UrlConstant.REQUEST_OTP;
        pbLoad.setVisibility(View.VISIBLE);
        SimpleHttpAgent<SendOtp> httpAgent = new SimpleHttpAgent<SendOtp>(this, url, new ResponseListener<SendOtp>() {
            @Override
            public void response(SendOtp sendOtpResponse) {
                pbLoad.setVisibility(View.GONE);
                // Only success == 1 restarts the countdown; any other value just hides the spinner
                // and leaves the resend link as it is.
                if (sendOtpResponse.getSuccess() == 1) {
                    Toast.makeText(getApplicationContext(), "Otp sent successfully", Toast.LENGTH_SHORT).show();
                    tvTimer.setVisibility(View.VISIBLE);
                    tvOtp.setVisibility(View.GONE);
                    startCountDown();
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int code, String message) {
                pbLoad.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }, SendOtp.class);

        httpAgent.post(sendOtp, new HashMap<String, JsonSerializer>());

    }

    private void verifyOtp() {
        String otp = etOtp.getText().toString();
        // An OTP passes once it has at least four characters: "123" is rejected, while "1234" and
        // "123456" go through.
        if (TextUtils.isEmpty(otp)) {
            etOtp.setError("Please Enter A Valid Otp");
        } else if (otp.length() < 4) {
            etOtp.setError("Please Enter A Valid Otp");
        } else {
            // Submit stays disabled while the request runs so a second tap cannot post the deposit
            // twice; only the error path turns it back on.
            btSubmit.setEnabled(false);
            // parseInt drops leading zeros, so "0123" is sent as 123.
            takeCollectionDeposit.setOtp(Integer.parseInt(otp));
            String url = UrlConstant.COLLECTION_SUBMIT;
            pbLoad.setVisibility(View.VISIBLE);
            SimpleHttpAgent<TakeCollectionDeposit> httpAgent = new SimpleHttpAgent<TakeCollectionDeposit>(this, url, new ResponseListener<TakeCollectionDeposit>() {
                @Override
                public void response(TakeCollectionDeposit takeCollectionDeposit) {
                    pbLoad.setVisibility(View.GONE);
                    // The reply body is not read; any successful response counts as verified.
                    navigateToNextActivity();

                }
            }, new ContextErrorListener() {
                @Override
                public void handleError(int code, String message) {
                    // Errors re-enable submit. The agent shows a server's message; a request
                    // that got no answer says so here.
                    pbLoad.setVisibility(View.GONE);
                    btSubmit.setEnabled(true);
                    if (code == NO_NET_CONNECTION) {
                        Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }, TakeCollectionDeposit.class);

            httpAgent.post(takeCollectionDeposit, new HashMap<String, JsonSerializer>());
        }
    }

    private void navigateToNextActivity() {
        Intent intent = new Intent(this, CashTransferSuccessActivity.class);
        intent.putExtra("adminUser", adminUser);
        intent.putExtra("amount" , takeCollectionDeposit.getAmount());
        startActivity(intent);
    }

    public void startCountDown() {
        // The timer runs 30000 ms in 1000 ms ticks. The first tick at about 29999 ms left shows
        // "Resend otp in: 29 sec", because the integer division drops the remainder.
        countDownTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                tvTimer.setText("Resend otp in: " + millisUntilFinished / 1000+" sec");
            }

            public void onFinish() {
                tvTimer.setVisibility(View.GONE);
                tvOtp.setVisibility(View.VISIBLE);
            }

        }.start();
    }

    /** The running countdown ends with the screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
