/*
 * Lets an operator start a CMS cash pickup for the stored location. It loads the outstanding
 * wallet due and submits either that full amount or, when the stored CMS configuration allows
 * editing, an operator-entered amount. An entered amount must lie between a minimum percentage of
 * the due and the due itself, and it needs remarks. onCreate gathers the due amount, the config
 * percentage and the location id into fields that checkAllFieldsAndSubmit and submit read later. A
 * successful submission hands the returned payment to the QR code screen, and the history icon
 * opens the history screen in CMS mode.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSerializer;

import java.util.HashMap;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.config.Config;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.CmsPaymentResponse;
import ops.hungerbox.com.hungerboxops.model.UserWalletResponse;
import ops.hungerbox.com.hungerboxops.model.WalletDue;
import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class CmsInitiatePaymentActivity extends AppCompatActivity {
    Button btnGenerateQr;
    Button btnEditAmount;
    Toolbar toolbar;
    TextView tvTitle;
    TextView tvLocation;
    ImageView ivHistory;
    TextView tvDueAmount;
    ProgressBar pbLoad;
    TextView tvTransferAmount;
    TextView tvRemarks;
    long locationId;
    private SharedPreferences sharedPreferences;
    LinearLayout llNoPending;
    RelativeLayout rlCmsPayment;
    WalletDue walletDue;
    CmsPaymentResponse cmsPaymentResponse;
    /**
     * Percent of the due that must be transferred; it stays 0, meaning no lower bound, unless
     * checkConfig finds an editable CMS configuration.
     */
    double min_percent = 0;
    GenericPopUpFragment genericPopUpFragment;
    /**
     * Absolute value of the first wallet entry's amount, set only once setDueAmountText receives a
     * non-zero amount.
     */
    double totalDueAmount;
    double amountToTransfer;
    /**
     * Set once the edit button is pressed and never cleared, so from then on submission validates
     * etAmount instead of sending the full due.
     */
    boolean editAmountFlag;
    EditText etAmount;
    EditText etRemarks;
    LinearLayout llEditAmount;
    UserWalletResponse.UserWallet userWallet;

    {
        // Created up front so checkAllFieldsAndSubmit can set the wallet id and amount on the same
        // object before each submit.
        userWallet = new UserWalletResponse.UserWallet();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cms_initiate_payment);
        btnGenerateQr = findViewById(R.id.generate_qr_code);
        tvDueAmount = findViewById(R.id.tv_due_amount);
        pbLoad = findViewById(R.id.pb_load);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        toolbar = findViewById(R.id.tb_global);
        etAmount = findViewById(R.id.et_amount_transferring);
        etRemarks = findViewById(R.id.et_remarks);
        btnEditAmount = findViewById(R.id.bt_transfer_amount);
        tvRemarks = findViewById(R.id.tv_remarks);
        tvTransferAmount = findViewById(R.id.tv_amount_tranferring);
        ivHistory = findViewById(R.id.iv_history);
        tvLocation = findViewById(R.id.tv_location);
        llNoPending = findViewById(R.id.tv_no_pending);
        rlCmsPayment = findViewById(R.id.rl_cms_payment);
        llEditAmount = findViewById(R.id.ll_edit_amount);

        tvTitle.setText("Initiate CMS Pickup");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ivHistory.setVisibility(View.VISIBLE);
        ivHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory();
            }
        });
        // Stays disabled until the due-amount request answers.
        btnGenerateQr.setEnabled(false);
        SpannableString spannableString = new SpannableString("Remarks * (Compulsory)");
        // Index 8 is the asterisk, so "* (Compulsory)" is coloured while "Remarks " keeps the
        // default colour.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 8, spannableString.length(), 0);
        tvRemarks.setText(spannableString);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Fires the due-amount request; checkConfig then reads local config, which can reveal the
        // edit button.
        setDueAmountText();
        checkConfig();
        btnGenerateQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllFieldsAndSubmit();
            }
        });
        btnEditAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTitle.setText("Edit Transfer Amount");
                editAmountFlag = true;
                // Example: a due of 2000 with min_percent 25 gives 500.0, shown unformatted in the
                // label.
                double min_amount = totalDueAmount * (min_percent / 100);
                btnEditAmount.setVisibility(View.GONE);
                llEditAmount.setVisibility(View.VISIBLE);
                tvTransferAmount.setText("Amount transferring (Min Amount :" + min_amount + ")");
            }
        });
        sharedPreferences = getApplicationContext().getSharedPreferences("share_pref", MODE_PRIVATE);
        String location = sharedPreferences.getString("locationName", "");
        // Defaults of "" and 0 apply when no location has been stored; locationId is sent with
        // every submission.
        locationId = sharedPreferences.getLong("locationId", 0);
        tvLocation.setText(location);

    }

    private void checkAllFieldsAndSubmit() {
        // Does nothing when no due amount was loaded, such as after a zero due, an empty wallet
        // list or a failed request.
        if (walletDue != null) {
            // Only the first wallet entry is used, matching the one setDueAmountText displays.
            WalletDue.WalletResponse wallet = walletDue.getWallet().get(0);
            userWallet.setUserWalletId(wallet.getUserWalletId());

            if (editAmountFlag) {

                if (TextUtils.isEmpty(etAmount.getText().toString())) {
                    etAmount.requestFocus();
                    etAmount.setError("Enter valid amount");
                } else {
                    try {
                        amountToTransfer = Double.valueOf(etAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        // A lone "." or other text that is not a number.
                        etAmount.requestFocus();
                        etAmount.setError("Enter valid amount");
                        return;
                    }
                    // Worked case with a due of 2000 and min_percent 25: 2500 is rejected as above
                    // the due, 400 as below 500, and 1500 passes to the remarks checks; amounts
                    // equal to either bound are accepted.
                    double amount = min_percent / 100 * totalDueAmount;
                    if (amountToTransfer > totalDueAmount) {
                        genericPopUpFragment = GenericPopUpFragment.newInstance("Amount transferring can not be greater than due amount ", "OK",
                                true, new GenericPopUpFragment.OnFragmentInteractionListener() {
                                    @Override
                                    public void onPositiveInteraction() {
                                        if (genericPopUpFragment != null)
                                            genericPopUpFragment.dismiss();
                                    }

                                    @Override
                                    public void onNegativeInteraction() {

                                    }
                                });
                        // Each of these popups has only an OK button that dismisses it;
                        // setCancelable(false) blocks back and outside taps.
                        genericPopUpFragment.setCancelable(false);
                        getSupportFragmentManager().beginTransaction().add(genericPopUpFragment, "success").commitAllowingStateLoss();
                    } else if (amountToTransfer < amount) {
                        genericPopUpFragment = GenericPopUpFragment.newInstance("Should transfer a minimum amount of Rs " + amount, "OK",
                                true, new GenericPopUpFragment.OnFragmentInteractionListener() {
                                    @Override
                                    public void onPositiveInteraction() {
                                        if (genericPopUpFragment != null)
                                            genericPopUpFragment.dismiss();
                                    }

                                    @Override
                                    public void onNegativeInteraction() {

                                    }
                                });
                        genericPopUpFragment.setCancelable(false);
                        getSupportFragmentManager().beginTransaction().add(genericPopUpFragment, "success").commitAllowingStateLoss();
                    } else if (TextUtils.isEmpty(etRemarks.getText())) {
                        genericPopUpFragment = GenericPopUpFragment.newInstance("As the amount has been updated,remarks is compulsory", "OK",
                                true, new GenericPopUpFragment.OnFragmentInteractionListener() {
                                    @Override
                                    public void onPositiveInteraction() {
                                        if (genericPopUpFragment != null)
                                            genericPopUpFragment.dismiss();
                                    }

                                    @Override
                                    public void onNegativeInteraction() {

                                    }
                                });
                        genericPopUpFragment.setCancelable(false);
                        getSupportFragmentManager().beginTransaction().add(genericPopUpFragment, "success").commitAllowingStateLoss();
                    } else {
                        if (etRemarks.getText().toString().trim().equals("")) {
                            etRemarks.requestFocus();
                            etRemarks.setError("Enter valid remarks");
                        } else {
                            userWallet.setDueAmount(amountToTransfer);
                            submit();
                        }

                    }


                }

            } else {
                // Without editing, the full due is sent and remarks are not checked, so they may
                // be empty.
                userWallet.setDueAmount(totalDueAmount);
                submit();
            }
        }

    }

    /**
     * Wraps the wallet, location id and current remarks into one request body and posts it; the
     * empty map adds no custom JSON serializers.
     */
    private void submit() {
        UserWalletResponse userWalletResponse = new UserWalletResponse();
        userWalletResponse.setDeposit(userWallet);
        userWalletResponse.setLocationId(locationId);
        userWalletResponse.setRemarks(etRemarks.getText().toString());
        String url = UrlConstant.CMS_INITIATE_PAYMENT;
        pbLoad.setVisibility(View.VISIBLE);
        new SimpleHttpAgent<>(getApplication(), url, new ResponseListener<CmsPaymentResponse>() {
            @Override
            public void response(CmsPaymentResponse cmsPaymentResponse) {
                pbLoad.setVisibility(View.GONE);
                // A null response only hides the progress bar; nothing else is shown and the
                // screen stays open.
                if (cmsPaymentResponse != null) {
                    CmsInitiatePaymentActivity.this.cmsPaymentResponse = cmsPaymentResponse;
                    navigateToNextActivity();
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int code, String msg) {
                pbLoad.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }, CmsPaymentResponse.class).post(userWalletResponse, new HashMap<String, JsonSerializer>());
    }

    private void checkConfig() {
        // The database handler is started here when it has not been started yet.
        if (!DbHandler.isStarted())
            DbHandler.start(getApplicationContext());

        DbHandler dbHandler = DbHandler.getDbHandler(getApplicationContext());
        Config config = dbHandler.getConfig();
        // Both a CMS configuration and its editable flag are needed; otherwise min_percent stays 0
        // and the edit button keeps its layout visibility.
        if (config.getCmsConfiguration() != null &&
                config.getCmsConfiguration().isIs_amount_editable()) {

            min_percent = config.getCmsConfiguration().getMin_percent_transfer();
            btnEditAmount.setVisibility(View.VISIBLE);
        }

    }

    private void navigateToNextActivity() {
        Intent intent = new Intent(CmsInitiatePaymentActivity.this, CmsQrCodeActivity.class);
        // Only the payment object inside the response is passed on, under the "PaymentResponse"
        // key.
        intent.putExtra("PaymentResponse", cmsPaymentResponse.getCmsPayment());
        startActivity(intent);
    }


    private void setDueAmountText() {
        String url = UrlConstant.WALLET_DUE;
        pbLoad.setVisibility(View.VISIBLE);
        new SimpleHttpAgent<>(this, url, new ResponseListener<WalletDue>() {
            @Override
            public void response(WalletDue walletDueRes) {
                // Enabled on any response, including one with nothing due; in that case
                // checkAllFieldsAndSubmit ignores clicks because walletDue remains null.
                btnGenerateQr.setEnabled(true);
                pbLoad.setVisibility(View.GONE);
                if (walletDueRes != null) {
                    if (walletDueRes.getWallet().size() > 0) {
                        // The sign of the amount is dropped, so -1200.0 and 1200.0 both show as
                        // "Rs 1200.0" and set the same due.
                        if (Math.abs(walletDueRes.getWallet().get(0).getAmount()) > 0) {
                            tvDueAmount.setText("Rs " + Math.abs(walletDueRes.getWallet().get(0).getAmount()));
                            totalDueAmount = Math.abs(walletDueRes.getWallet().get(0).getAmount());
                            walletDue = walletDueRes;
                        } else {
                            // A zero amount and an empty wallet list both hide the payment form
                            // and show the nothing-pending layout.
                            rlCmsPayment.setVisibility(View.GONE);
                            llNoPending.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rlCmsPayment.setVisibility(View.GONE);
                        llNoPending.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int code, String msg) {
                pbLoad.setVisibility(View.GONE);
                // A failed load keeps the button disabled and shows a fixed message rather than
                // the server's.
                btnGenerateQr.setEnabled(false);
                Toast.makeText(getApplicationContext(), "Unable to load your due amount", Toast.LENGTH_SHORT).show();
            }
        }, WalletDue.class).get();

    }

    private void showHistory() {

        Intent intent = new Intent(CmsInitiatePaymentActivity.this, ChallanHistoryActivity.class);
        // This extra switches ChallanHistoryActivity into CMS mode.
        intent.putExtra("activity", "CmsInitiatePaymentActivity");
        startActivity(intent);
    }


}
