/*
 * Lets an operator pick a helpdesk user who holds pending cash, enter an amount and a comment, and
 * request an OTP before moving to OtpVerificationActivity. On start it fetches the pending
 * collections and fills a spinner whose first row is a prompt, so spinner position n maps to
 * collection n - 1. Each selection rebuilds a TakeCollectionDeposit and a SendOtp that carry the
 * same user id and the "cash" method. Continue checks the input, copies the amount into both
 * objects and posts the SendOtp. On success both objects and the user name go to the next screen
 * as intent extras; a failed load shows a Retry/Cancel popup.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.SendOtp;
import ops.hungerbox.com.hungerboxops.model.TakeCollection;
import ops.hungerbox.com.hungerboxops.model.TakeCollectionDeposit;
import ops.hungerbox.com.hungerboxops.model.TakeCollectionResponse;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class TakeCollectionActivity extends AppCompatActivity {

    Spinner spUsers;
    EditText etAmount;
    TextView tvPendingAmount, tvTitle, tvMobileNo, tvAmountTitle;
    EditText etComment;
    Button btContinue;
    String adminUser;
    /**
     * Null until the first spinner selection, and its helpdesk user id stays unset while the
     * prompt row is selected; verifyAndGetOtp relies on both cases to reject a submit.
     */
    TakeCollectionDeposit takeCollectionDeposit;
    Toolbar toolbar;
    /**
     * Request body for the OTP call, filled in step with takeCollectionDeposit and passed on to
     * the OTP screen with it.
     */
    SendOtp sendOtp;
    ProgressBar pbLoad;
    LinearLayout llNoPending;
    RelativeLayout rlTakeCollection;
    // False while the chosen helpdesk user has no 10-digit mobile number to send an OTP to.
    boolean otpAllowed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_collection);

        spUsers = findViewById(R.id.sp_helpdesk_user);
        etAmount = findViewById(R.id.et_amount);
        tvPendingAmount = findViewById(R.id.tv_amount_to_collected);
        btContinue = findViewById(R.id.bt_submit);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvMobileNo = findViewById(R.id.tv_mobile_number);
        tvAmountTitle = findViewById(R.id.current_amount_title);
        pbLoad = findViewById(R.id.pb_load);
        llNoPending = findViewById(R.id.tv_no_pending);
        rlTakeCollection = findViewById(R.id.rl_take_collection);
        etComment = findViewById(R.id.et_comment);

        tvTitle.setText("Cash Transfer");
        toolbar = findViewById(R.id.tb_global);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just above, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //handle navigation
                TakeCollectionActivity.this.onBackPressed();
            }
        });


        // Only starts the fetch; the spinner gets its items and selection listener once the
        // response arrives, so Continue before that hits the no-user guard.
        setUserDetails();
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyAndGetOtp();
            }
        });
    }

    private void setUserDetails() {
        String url = UrlConstant.TAKE_COLLECTION;
        pbLoad.setVisibility(View.VISIBLE);
        SimpleHttpAgent<TakeCollectionResponse> agent = new SimpleHttpAgent<TakeCollectionResponse>(this, url, new ResponseListener<TakeCollectionResponse>() {
            @Override
            public void response(TakeCollectionResponse response) {

                // An empty list hides the form and shows the no-pending view instead of an adapter
                // holding only the prompt row.
                if (response.getTakeCollections().size() > 0) {
                    TakeCollectionActivity.this.setUserData(response.getTakeCollections());
                } else {
                    TakeCollectionActivity.this.llNoPending.setVisibility(View.VISIBLE);
                    rlTakeCollection.setVisibility(View.GONE);
                }
                pbLoad.setVisibility(View.GONE);
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String message) {
                pbLoad.setVisibility(View.GONE);
                // Lost connection and timeout get a connectivity message; every other code gets a
                // generic one. Both use the same popup, whose Retry calls setUserDetails again.
                if (errorCode != NO_NET_CONNECTION && errorCode != TIMED_OUT) {
                    showError("Some Error Occurred");
                } else {
                    showError("Please check your internet connection");
                }
            }
        }, TakeCollectionResponse.class);
        agent.get();
    }

    private void setUserData(final ArrayList<TakeCollection> takeCollections) {
        final ArrayList<String> users = new ArrayList<>();
        // This prompt row shifts every user by one position, which the selection handler undoes
        // with position - 1.
        users.add("Select HelpDesk User");
        for (TakeCollection takeCollection : takeCollections) {
            users.add(takeCollection.getUser());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, users);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUsers.setAdapter(adapter);
        spUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // New objects on every selection, prompt included, so values from an earlier user
                // never leak into the next request. Selecting the prompt leaves the user id unset.
                takeCollectionDeposit = new TakeCollectionDeposit();
                sendOtp = new SendOtp();
                tvPendingAmount.setVisibility(View.GONE);
                tvMobileNo.setVisibility(View.GONE);
                tvAmountTitle.setVisibility(View.GONE);
                if (position != 0) {

                    tvPendingAmount.setVisibility(View.VISIBLE);
                    tvMobileNo.setVisibility(View.VISIBLE);
                    tvAmountTitle.setVisibility(View.VISIBLE);

                    adminUser = users.get(position);
                    // For example, position 3 takes the name users[3] and the record
                    // takeCollections[2], the same user because of the prompt row.
                    TakeCollection takeCollectionData = takeCollections.get(position - 1);
                    // The amount arrives as text; Double.parseDouble throws NumberFormatException
                    // for text that is not a number. checkNumber shows the magnitude, so "-250.5"
                    // displays as "Rs 250.5".
                    double pendingAmount = Double.parseDouble(takeCollectionData.getAmount());
                    tvPendingAmount.setText("Rs " + checkNumber(pendingAmount));

                    // The masked hint and the OTP option are offered only for 10-digit numbers.
                    // For example, "9876543210" shows "******3210". Any other length, or no
                    // number, disables Continue.
                    if (takeCollectionData.getMobileNo() != null && takeCollectionData.getMobileNo().length() == 10) {
                        // Characters 6 to 9 are the last four digits, shown in the highlight color
                        // after six asterisks.
                        String maskedNumber = "******<font color='#f1511e'>" + takeCollectionData.getMobileNo().substring(6, 10) + "</font>";
                        tvMobileNo.setText(Html.fromHtml("* For Security purpose OTP will be sent to mobile number ending with   " + maskedNumber));
                        btContinue.setEnabled(true);
                    } else {
                        String s = "<font color='#f1511e'>* Please contact Admin to update mobile number for " + adminUser +"</font>";
                        tvMobileNo.setText(Html.fromHtml(s));
                        btContinue.setEnabled(false);
                    }
                    // Stored so onResume restores this state instead of blindly enabling Continue.
                    otpAllowed = btContinue.isEnabled();


                    // Amount and comment are not known yet; verifyAndGetOtp adds them at submit
                    // time.
                    takeCollectionDeposit.setHelpdeskUserId(String.valueOf(takeCollectionData.getUserId()));
                    takeCollectionDeposit.setPaymentMethod("cash");

                    sendOtp.setUser_id(String.valueOf(takeCollectionData.getUserId()));
                    sendOtp.setPayment_method("cash");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void verifyAndGetOtp() {
        // Covers both no selection ever made and the prompt row being selected.
        if (takeCollectionDeposit == null || takeCollectionDeposit.getHelpdeskUserId() == null) {
            Toast.makeText(getApplicationContext(), "Please select a helpdesk user", Toast.LENGTH_SHORT).show();
            return;
        }

        String amount = etAmount.getText().toString();
        // Only emptiness is checked; the amount goes on as the entered string and is not compared
        // with the pending amount. An empty comment is accepted.
        if (TextUtils.isEmpty(amount)) {
            etAmount.setError("Please Enter A Valid Amount");
            return;
        }

        String comment = etComment.getText().toString();

        // Copied at submit time so the latest edits are what both the OTP request and the later
        // deposit carry.
        takeCollectionDeposit.setComments(comment);
        takeCollectionDeposit.setAmount(amount);

        sendOtp.setAmount(amount);

        // Disabled so repeated taps cannot send duplicate OTP requests while one is in flight. It
        // is re-enabled on error, on a declined answer and in onResume.
        btContinue.setEnabled(false);
        requestOtp();
    }

    private void requestOtp() {
        String url = UrlConstant.REQUEST_OTP;
        pbLoad.setVisibility(View.VISIBLE);
        SimpleHttpAgent<SendOtp> agent = new SimpleHttpAgent<SendOtp>(this, url, new ResponseListener<SendOtp>() {
            @Override
            public void response(SendOtp response) {
                pbLoad.setVisibility(View.GONE);
                // Only a success value of 1 moves on to the OTP screen. Any other value says so and
                // lets Continue be tapped again.
                if (response.getSuccess() == 1) {
                    Toast.makeText(getApplicationContext(), "Otp sent successfully", Toast.LENGTH_SHORT).show();
                    navigateToNextActivity();
                } else {
                    btContinue.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "Otp not sent, please retry", Toast.LENGTH_SHORT).show();
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String message) {
                pbLoad.setVisibility(View.GONE);
                btContinue.setEnabled(true);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }, SendOtp.class);
        // POSTs the SendOtp body with no custom serializers; the reply is parsed as a SendOtp and
        // handed to one of the listeners above.
        agent.post(sendOtp, new HashMap<String, JsonSerializer>());
    }


    private void navigateToNextActivity() {
        Intent otpIntent = new Intent(this, OtpVerificationActivity.class);
        // The OTP screen reads these under the keys "data", "adminUser" and "optData", spelled
        // exactly as written.
        otpIntent.putExtra("data", takeCollectionDeposit);
        otpIntent.putExtra("adminUser", adminUser);
        otpIntent.putExtra("optData", sendOtp);

        // This activity is not finished, so Back returns here and onResume re-enables Continue for
        // another attempt.
        TakeCollectionActivity.this.startActivity(otpIntent);
    }

    /**
     * Called only for failures of the initial load. Retry refetches the collections and Cancel
     * closes the screen; the popup cannot be dismissed any other way.
     */
    public void showError(String message) {
        GenericPopUpFragment dialog = GenericPopUpFragment.newInstance(message, "Retry", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                setUserDetails();
            }

            @Override
            public void onNegativeInteraction() {
                TakeCollectionActivity.this.finish();
            }
        });
        dialog.setCancelable(false);
        // commitAllowingStateLoss lets the popup be added even if the network callback arrives
        // after the activity has saved its state.
        getSupportFragmentManager().beginTransaction().add(
                dialog, "success").commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabled on return, for example when coming back from the OTP screen, so a new request
        // can be made; not for a chosen user without a 10-digit mobile number.
        btContinue.setEnabled(otpAllowed);
    }

    /**
     * Returns the magnitude of the amount, so both 120.0 and -120.0 give 120.0, and 0 gives 0.0.
     */
    private double checkNumber(double amount){
        if(amount >= 0)
            return amount;
        else return -1*amount;
    }
}
