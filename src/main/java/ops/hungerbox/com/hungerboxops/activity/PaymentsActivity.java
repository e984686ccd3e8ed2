/*
 * Recharges one employee's wallet. The employee is found by an NFC tag tapped on the device or by
 * a typed username, and their details fill a panel where an amount is then paid in cash or by
 * card. A cash payment goes straight to a recharge request. A card payment first posts a
 * transaction to the server and keeps the returned id in externalRefNumber. It then hands the
 * charge to the Ezetap helper or to the MSwipe login and card-sale screen. Card results come back
 * through onActivityResult, which asks the server for the payment status by that id and offers a
 * retry while the status is pending or cannot be fetched.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonSerializer;
import com.mswipetech.sdk.network.MSGatewayConnectionListener;
import com.mswipetech.wisepad.sdk.MSWisepadController;
import com.mswipetech.wisepad.sdk.data.CardSaleResponseData;
import com.mswipetech.wisepad.sdk.data.LoginResponseData;
import com.mswipetech.wisepad.sdk.data.MSDataStore;
import com.mswipetech.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.DrawerOpenCloseListener;
import ops.hungerbox.com.hungerboxops.cardsaleactivityintegration.AppSharedPrefrences;
import ops.hungerbox.com.hungerboxops.cardsaleactivityintegration.CardSaleTransactionView;
import ops.hungerbox.com.hungerboxops.cardsaleactivityintegration.Constants;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.CashRecharge;
import ops.hungerbox.com.hungerboxops.model.Payment;
import ops.hungerbox.com.hungerboxops.model.PaymentResponse;
import ops.hungerbox.com.hungerboxops.model.PaymentStatusResposne;
import ops.hungerbox.com.hungerboxops.model.UserDetails;
import ops.hungerbox.com.hungerboxops.model.UserFromCardResponse;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.util.CardUtil;
import ops.hungerbox.com.hungerboxops.util.EzetapUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recharge For Existing/New Employee Using Cash/Card Payment
 * FIRST a Hunger Transaction is Created then Card Payment is initiated
 */


public class PaymentsActivity extends AppCompatActivity implements DrawerOpenCloseListener {

    //NFC
    protected NfcAdapter mNfcAdapter;
    /**
     * Re-launches this same activity with FLAG_ACTIVITY_SINGLE_TOP, so tags caught by foreground
     * dispatch arrive in onNewIntent on the running instance.
     */
    private PendingIntent mPendingIntent;
    /**
     * Built once in setupNfcAdapter and offered to nearby devices only while the activity is in
     * the foreground.
     */
    private NdefMessage mNdefPushMessage;

    ProgressBar pbLoad;

    /**
     * Request code for the system Bluetooth prompt; onActivityResult matches it to clear
     * checkBluetooth when the user declines.
     */
    private static final int REQUEST_ENABLE_BT = 1;   //bluetooth enable request

    /**
     * Read from the "share_pref" store in onCreate and 0 when the key is absent; sent as
     * company_id in the user lookup and passed on to the success screen.
     */
    private long selectedCompanyID;

    private BluetoothAdapter bluetoothAdapter;
    private DrawerLayout mDrawerLayout;
    private Button btnStartPayment, btnUsername;
    private EditText etAmount, etUsername;
    private String empId;
    Toolbar toolbar;
    private TextView toolbarTitle;


    //userCardLayout
    private TextView tvEmployeeId, tvEmployeeName, tvWalletBalance, tvEmployeePhone, tvEmployeeCompany;

    /**
     * Lookup panel, payment panel and loading overlay. Whether rvPayments is visible also decides
     * what the back button does.
     */
    private RelativeLayout rvGetUserDetails, rvPayments, rvLoading;
    /**
     * Transaction id returned by the card transaction post. Used as payment_code in status checks
     * and as the MSwipe receipt number; cleared by resetPaymentView.
     */
    private String externalRefNumber;
    /**
     * The amount posted with the card transaction, which the MSwipe card-sale screen then charges.
     */
    private String cardAmount;
    /**
     * Stays null until the first Ezetap attempt, when cardPayment calls initEzetap.
     */
    private EzetapUtils ezeTapUtil;
    private TextView tapCardView;

    private RadioGroup rgPaymentMethods;
    private RadioButton rbEzetap, rbMswipe, rbCash;
    /**
     * Decimal tag id from an NFC lookup, or "" for a username lookup; passed to the success screen
     * after a cash recharge.
     */
    String cardCode;
    /**
     * Set once a card method is chosen, so that onResume re-checks Bluetooth; cleared when the
     * user declines the Bluetooth prompt.
     */
    boolean checkBluetooth;
    /**
     * Holds the typed username, or "" after a tag lookup, since getUserDataFromCard overwrites it
     * either way.
     */
    String userNameGlobal = "";
    /**
     * Null until a lookup succeeds and again after resetPaymentView; cardPayment refuses to post
     * while it is null.
     */
    private UserDetails userDetails;
    /**
     * Both observers are created anew on each MSwipe login and passed to the shared controller.
     */
    private MSGatewayConncetionObserver mMSGatewayConncetionObserver;
    private MSWisepadControllerResponseListenerObserver mMSWisepadControllerResponseListenerObserver;
    private MSWisepadController mMSWisepadController;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payments);
        // initViews must run first, because initClickListeners attaches listeners to the views it
        // looks up.
        initViews();
        initClickListeners();
        setupNfcAdapter();
        // Same private store and key the company id is read from; the default of 0 is used when
        // nothing was saved.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        this.checkBluetooth = false;
        selectedCompanyID = prefs.getLong("companyId", 0);

        rbCash.setVisibility(View.VISIBLE);
    }


    /**
     * Creates the helper and starts its initialisation. cardPayment calls this only while the
     * helper is null, and then returns without posting.
     */
    private void initEzetap() {
        ezeTapUtil = new EzetapUtils();
        ezeTapUtil.initEzetap(this);
    }

    private void initViews() {
        toolbar = findViewById(R.id.tb_global);
        toolbarTitle = findViewById(R.id.tv_toolbar_title);
        mDrawerLayout = findViewById(R.id.activity_payments);
        toolbarTitle.setText("Payment Activity");

        tapCardView = findViewById(R.id.tv_tap_card);

        rvGetUserDetails = findViewById(R.id.rv_get_user);
        rvPayments = findViewById(R.id.rv_payment);
        rvLoading = findViewById(R.id.rl_progress_layout);

        tvEmployeeId = findViewById(R.id.tv_employee_id);
        tvEmployeeName = findViewById(R.id.tv_employee_name);
        tvWalletBalance = findViewById(R.id.tv_wallet_balance);
        etAmount = findViewById(R.id.et_amount);
        btnStartPayment = findViewById(R.id.btn_start_transaction);
        btnUsername = findViewById(R.id.btn_submit_username);
        etUsername = findViewById(R.id.et_username);

        rgPaymentMethods = findViewById(R.id.rg_payment_method);
        rbEzetap = findViewById(R.id.rb_ezetap);
        rbMswipe = findViewById(R.id.rb_mswipe);
        rbCash = findViewById(R.id.rb_cash);
        tvEmployeePhone = findViewById(R.id.tv_employee_phone);
        tvEmployeeCompany = findViewById(R.id.tv_employee_company);

        // The toolbar must be installed as the action bar before getSupportActionBar is used on
        // the next lines.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Replaces the up arrow with a menu icon; the click handler set in initClickListeners
        // opens the drawer rather than navigating up.
        toolbar.setNavigationIcon(R.drawable.ic_burger);
    }

    private void initClickListeners() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDrawer();
            }
        });

        btnStartPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only emptiness and an upper bound are checked here. For example "2500" is
                // refused with a field error, while "0" passes and is refused later by
                // cashRecharge or cardPayment with a toast.
                final String strAmount = etAmount.getText().toString();

                if (TextUtils.isEmpty(strAmount)) {
                    etAmount.setError("Please Enter A Valid Amount");

                } else if (Integer.parseInt(strAmount) > 2000) {
                    etAmount.setError("Amount should not be more than 2000");

                } else {

                    String paymentMethodText;
                    // Card methods set checkBluetooth, so onResume checks Bluetooth again every
                    // time the activity comes back, until the user declines the prompt.
                    if (rbCash.isChecked()) {
                        paymentMethodText = "Cash";
                    } else if (rbEzetap.isChecked()) {
                        paymentMethodText = "EzeTap";
                        checkBluetooth = true;
                        checkBlueToothState();
                    } else {
                        // Any state other than cash or Ezetap, including no button checked, is
                        // treated as MSwipe.
                        paymentMethodText = "MSwipe";
                        checkBluetooth = true;
                        checkBlueToothState();
                    }

                    // On Confirm, startTransaction reads etAmount again instead of using
                    // strAmount, and checks it only for emptiness before choosing cash or card.
                    GenericPopUpFragment fragment = GenericPopUpFragment.newInstance("Confirm" +
                                    " \n Recharge Amount: Rs " + strAmount +
                                    "\nMethod : " + paymentMethodText,
                            "Confirm", "Change Amount", new GenericPopUpFragment.OnFragmentInteractionListener() {
                                @Override
                                public void onPositiveInteraction() {

                                    startTransaction();
                                }

                                @Override
                                public void onNegativeInteraction() {
                                    // Change Amount only makes the amount field focusable again;
                                    // the confirmation popup and the entered user stay as they
                                    // are.
                                    etAmount.setFocusable(true);
                                    etAmount.setFocusableInTouchMode(true);
                                }
                            });
                    fragment.setCancelable(true);
                    // commitAllowingStateLoss lets the popup be added even after the activity
                    // state was saved, where a plain commit would throw.
                    getSupportFragmentManager().beginTransaction().add(fragment, "success").commitAllowingStateLoss();
                }
            }
        });


        btnUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userNameGlobal = etUsername.getText().toString();

                // Length is tested before trimming, so "  ab" (length 4) passes and is sent as
                // "ab".
                if (userNameGlobal.length() > 2) {
                    // The card code is "" so the lookup matches on username only.
                    getUserDataFromCard("", userNameGlobal.trim());
                } else {
                    Toast.makeText(PaymentsActivity.this, "Please enter your full Emp Id/Username", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The pending intent and push message are built even when no adapter exists;
     * enableNfcForeground skips them when mNfcAdapter is null.
     */
    private void setupNfcAdapter() {
        // Check for available NFC Adapter
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null || !mNfcAdapter.isEnabled()) {
            Log.d("hb", "nfc disabled");
        } else {
            Log.d("hb", "nfc enabled");
        }
        // Request code 0 and no PendingIntent flags; only the activity class and the single-top
        // flag matter here.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        mNdefPushMessage = new NdefMessage(new NdefRecord[]{CardUtil.newTextRecord("Message from NFC Reader :-)", Locale.ENGLISH, true)});
    }

    /**
     * Called from onResume. With null filters and tech lists, foreground dispatch hands every
     * discovered tag to this activity as ACTION_TAG_DISCOVERED, which onNewIntent checks for.
     */
    private void enableNfcForeground() {

        if (mNfcAdapter != null) {
            mNfcAdapter.isEnabled();
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
            mNfcAdapter.enableForegroundNdefPush(this, mNdefPushMessage);
        }
    }

    /**
     * Called from onPause, because foreground dispatch must be turned off before the activity
     * leaves the foreground.
     */
    private void disableNfcForeground() {
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
            mNfcAdapter.disableForegroundNdefPush(this);
        }
    }

    private void getTagIdAndLogin(Intent intent) {
        Log.d("Alex", "nfc");
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMsgs != null) {
            NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++) {
                msgs[i] = (NdefMessage) rawMsgs[i];
            }
        } else {
            intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            // Only a tag without NDEF messages leads to a lookup. Its id comes from
            // CardUtil.dumpTagData, and an id of 0 or below ends here with no request and no
            // message.
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            long tagId = CardUtil.dumpTagData(tag);
            if (tagId > 0) {
                getUserDataFromCard(Long.toString(tagId), "");
            }
        }
    }

    /**
     * Callers pass exactly one non-empty key: a tag id or a username. Both are stored for the
     * success screen before the request is sent.
     */
    private void getUserDataFromCard(String cardCode, String userName) {
        this.cardCode = cardCode;
        userNameGlobal = userName;

        rvLoading.setVisibility(View.VISIBLE);

        // For example company 12 and username "a b" give
        // "company_id=12&username=a%20b&card_code=". The card code is not encoded, since it is
        // only ever digits or "".
        String empIdBasedUrl =
                UrlConstant.USER_BY_CARD_CODE + "company_id=" + selectedCompanyID + "&" +
                        "username=" + Uri.encode(userName) + "&" + "card_code=" + cardCode;

        SimpleHttpAgent<UserFromCardResponse> agentHttpCall = new SimpleHttpAgent<>(this, empIdBasedUrl,
                new ResponseListener<UserFromCardResponse>() {
                    @Override
                    public void response(UserFromCardResponse response) {
                        rvLoading.setVisibility(View.GONE);
                        // On success the overlay hides and the payment panel replaces the lookup
                        // panel; on error only a toast shows and the lookup panel stays.
                        updateUserCard(response.getUserData());
                    }
                },

                new ContextErrorListener() {
                    @Override
                    public void handleError(int responseCode, String errorMessage) {
                        rvLoading.setVisibility(View.GONE);
                        Toast.makeText(PaymentsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }, UserFromCardResponse.class);

        agentHttpCall.get();
    }

    /**
     * Stores the looked-up user for the payment calls. The company name is reached through nested
     * getters, and the wallet balance is shown with an "Rs " prefix.
     */
    private void updateUserCard(UserDetails userDetails) {

        this.userDetails = userDetails;
        rvGetUserDetails.setVisibility(View.GONE);
        tvEmployeeId.setText(userDetails.getEmpId());
        tvEmployeeName.setText(userDetails.getEmployeeName());
        tvEmployeePhone.setText(userDetails.getEmployeePhone());
        tvEmployeeCompany.setText(userDetails.getUserCompanyResponse().getUserCompany().getCompanyName());
        tvWalletBalance.setText("Rs " + userDetails.getWalletAmount());
        this.empId = userDetails.getEmpId();
        rvPayments.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from the confirmation popup and again from the Ezetap setup result. It re-reads the
     * field and sends cash or card work according to rbCash.
     */
    private void startTransaction() {
        final String strAmount =
                etAmount.getText().toString();
        if (TextUtils.isEmpty(strAmount)) {
            etAmount.setError("Please Enter A Valid Amount");
        } else if (rbCash.isChecked()) {
            cashRecharge(strAmount);
        } else {
            cardPayment(strAmount);
        }
    }


    private void cashRecharge(final String amount) {

        // Each "?" in the URL constant is replaced by the user's id, for example id 42 in place of
        // the "?".
        String url = UrlConstant.RECHARGE_CASH.replace("?", "" + userDetails.getId());

        rvLoading.setVisibility(View.VISIBLE);
        // The button stays disabled until the request succeeds or fails, or until the zero-amount
        // branch below restores it.
        btnStartPayment.setBackgroundColor(getResources().getColor(R.color.light_grey));
        btnStartPayment.setEnabled(false);


        SimpleHttpAgent<CashRecharge> onlineCallAgent =
                new SimpleHttpAgent<CashRecharge>(this, url, new ResponseListener<CashRecharge>() {
                    @Override
                    public void response(CashRecharge data) {
                        Toast.makeText(getApplicationContext(), "Payment Successful", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(PaymentsActivity.this, RechargeSuccessActivity.class);

                        // The list is positional: amount, company id, card code, username. After a
                        // username lookup the card code is "", and after a tag lookup the username
                        // is "".
                        ArrayList<String> intentData = new ArrayList<>();
                        intentData.add(amount);
                        intentData.add(String.valueOf(selectedCompanyID));
                        intentData.add(cardCode);
                        intentData.add(userNameGlobal);

                        intent.putStringArrayListExtra("data", intentData);
                        startActivity(intent);
                        rvLoading.setVisibility(View.GONE);
                        btnStartPayment.setBackgroundColor(getResources().getColor(R.color.button_orange));
                        btnStartPayment.setEnabled(true);
                    }
                }, new ContextErrorListener() {
                    @Override
                    public void handleError(int responseCode, String errorMessage) {
                        btnStartPayment.setBackgroundColor(getResources().getColor(R.color.button_orange));
                        btnStartPayment.setEnabled(true);
                        // NO_NET_CONNECTION and TIMED_OUT are read unqualified from the error
                        // listener; any other code gets the generic failure toast.
                        if (responseCode == NO_NET_CONNECTION || responseCode == TIMED_OUT) {
                            Toast.makeText(getApplicationContext(), "No Internet Connection",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "The recharge failed",
                                    Toast.LENGTH_LONG).show();
                        }
                        rvLoading.setVisibility(View.GONE);
                    }
                }, CashRecharge.class);

        HashMap<String, JsonSerializer> params = new HashMap<>();
        CashRecharge cashRecharge = new CashRecharge();

        // The loading overlay and the disabled button were set before this check, so the refusal
        // branch must restore them. For example "0" shows the toast and the button becomes usable
        // again.
        if (Double.parseDouble(amount) > 0) {
            cashRecharge.setRechargeAmount(Integer.parseInt(amount));
            cashRecharge.setPaymentMethod("cash");
            onlineCallAgent.put(cashRecharge, params);
        } else {
            Toast.makeText(this, "Please Enter an Amount greater than Zero.", Toast.LENGTH_SHORT).show();
            rvLoading.setVisibility(View.GONE);
            btnStartPayment.setBackgroundColor(getResources().getColor(R.color.button_orange));
            btnStartPayment.setEnabled(true);
        }

    }

    /**
     * Posts a new card transaction for the entered amount and user. When the server replies, the
     * charge is handed to a reader. Both the id and the amount the reader charges come from this
     * post.
     */
    private void cardPayment(final String amount) {

        String url = UrlConstant.EZETAP_RECHARGE_URL;

        SimpleHttpAgent<PaymentResponse> onlineCallAgent =
                new SimpleHttpAgent<PaymentResponse>(this, url, new ResponseListener<PaymentResponse>() {
                    @Override
                    public void response(PaymentResponse data) {

                        // Saved so the later status check and the MSwipe receipt number both use
                        // this id.
                        externalRefNumber = data.getTransactionId();
                        cardAmount = amount;
                        if (userDetails != null) {
                            // The radio buttons are read when the reply arrives, not when the
                            // request was sent.
                            if (rbEzetap.isChecked()) {
                                ezeTapUtil.doCardTxn(PaymentsActivity.this, userDetails,
                                        data.getTransactionId(), amount);
                            } else {
                                loginMswipeAndStartTransaction();
                            }
                        }

                        Log.d("payment response", data.toString());
                    }
                }, new ContextErrorListener() {
                    @Override
                    public void handleError(int responseCode, String errorMessage) {
                        // A failed post never reaches a card reader; only failures other than no
                        // network or a timeout show a toast.
                        if (responseCode == NO_NET_CONNECTION || responseCode == TIMED_OUT) {

                        } else {
                            Toast.makeText(getApplicationContext(), "The recharge failed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, PaymentResponse.class);

        Payment p = new Payment();

        if (rbEzetap.isChecked()) {
            // On the first Ezetap attempt the helper is created and the method returns before
            // building the request.
            if (ezeTapUtil == null) {
                initEzetap();
                return;
            }
            p.setOrigin("ezetap");
        } else {
            p.setOrigin("mswipe");
        }
        // For example "0" is refused with a toast. The amount is sent as the typed string, and the
        // user id is required before posting.
        if (Double.parseDouble(amount) > 0) {
            p.setAmount(amount);

            if (userDetails != null) {
                p.setUserId(userDetails.getId());
                onlineCallAgent.post(p, new HashMap<String, JsonSerializer>());
            } else {
                Toast.makeText(this, "User Details Incomplete. Please try again", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Please Enter an Amount greater than Zero.", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * setIntent makes getIntent return this tag intent. Only ACTION_TAG_DISCOVERED, the action
     * foreground dispatch uses here, starts a lookup.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            getTagIdAndLogin(intent);
        }
    }

    /**
     * Foreground dispatch is turned on again on each resume, because onPause turns it off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        enableNfcForeground();

        if (checkBluetooth) {
            checkBlueToothState();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        disableNfcForeground();
    }

    /**
     * From the payment panel, Back returns to the lookup panel and clears the current user instead
     * of leaving the activity.
     */
    @Override
    public void onBackPressed() {

        if (rvPayments.getVisibility() == View.VISIBLE) {
            resetPaymentView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clears the user and the transaction id. cardAmount and cardCode keep their values until the
     * next payment or lookup overwrites them.
     */
    private void resetPaymentView() {
        rvGetUserDetails.setVisibility(View.VISIBLE);
        rvPayments.setVisibility(View.GONE);
        userDetails = null;
        externalRefNumber = null;
        etAmount.setText("");
        etUsername.setText("");
    }

    /**
     * Does nothing when the layout is missing or the left drawer is already closed; openDrawer
     * below mirrors this for opening.
     */
    @Override
    public void closeDrawer() {
        if (mDrawerLayout == null)
            return;

        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.closeDrawers();
    }

    @Override
    public void openDrawer() {
        if (mDrawerLayout == null)
            return;

        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Gets the shared MSwipe controller with the gateway environment and network source saved in
     * AppSharedPrefrences. It then authenticates, and the login outcome arrives in
     * MSWisepadControllerResponseListenerObserver.onReponseData.
     */
    private void loginMswipeAndStartTransaction() {
        mMSGatewayConncetionObserver = new MSGatewayConncetionObserver();
        mMSWisepadControllerResponseListenerObserver = new MSWisepadControllerResponseListenerObserver();

        mMSWisepadController = MSWisepadController.getSharedMSWisepadController(getApplicationContext(), AppSharedPrefrences.getAppSharedPrefrencesInstace().getGatewayEnvironment(), AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource(), mMSGatewayConncetionObserver);
        MSWisepadController.setNetworkSource(AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource());

        // authenticateMerchant runs off the main thread. An exception is only printed, so the
        // payment goes no further and no message is shown.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    mMSWisepadController.authenticateMerchant("YOUR_MERCHANT_ID", "YOUR_MERCHANT_PIN", mMSWisepadControllerResponseListenerObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A declined Bluetooth prompt is not shown again on resume.
        if (requestCode == REQUEST_ENABLE_BT && resultCode != RESULT_OK) {
            checkBluetooth = false;
        }

        // 2002 is the request code the MSwipe login uses to open the card-sale screen. A RESULT_OK
        // returns here before the Ezetap switch, and any other result code falls through to a
        // switch with no matching case.
        if (requestCode == 2002) {

            if (resultCode == RESULT_OK) {
                boolean status = data.getBooleanExtra("status", false);
                CardSaleResponseData cardSaleResponseData = (CardSaleResponseData) data.getSerializableExtra("cardSaleResponseData");
                if (status) {
                    // A successful sale checks the status with an empty reader response, so the
                    // status request carries only the payment code.
                    checkOrderStatus(externalRefNumber, "");
                } else {
                    // A declined sale shows the card-sale screen's failure reason, and no status
                    // check is made.
                    mSwipeFailureDialog(cardSaleResponseData.getResponseFailureReason());
                }
                return;
            }
        } else {
            // For every other request code the reader's response extra is logged, if present,
            // before the switch below handles it.
            if (data != null && data.hasExtra("response")) {

                Log.i("ezetapPaymentLog", requestCode + " " + resultCode + " " + data.getStringExtra("response"));

            }
        }

        // Ezetap request codes
        switch (requestCode) {

            // When cardPayment finds ezeTapUtil null, it only initialises and returns without
            // posting. A RESULT_OK here runs startTransaction again, and this time it posts the
            // transaction. A RESULT_CANCELED with the quoted code re-initialises, and any other
            // cancelled result offers a retry dialog.
            case 10002:
                if (resultCode == RESULT_CANCELED) {

                    if (data != null && data.hasExtra("response")) {
                        if (data.getStringExtra("response").contains("EZECLI_323020")) {
                            ezeTapUtil.initEzetap(this);
                        } else
                            retryInitEzeTap();
                    }
                } else if (resultCode == RESULT_OK) {
                    startTransaction();
                }
                break;


            // Both OK and cancelled results ask the server for the status and pass along the
            // reader's response string when there is one. When data is null, no status check runs.
            case 10003:
            case 10006:
            case 10007:
            case 10008:
            case 10013:
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                    try {

                        if (data != null) {

                            if (data.hasExtra("response")) {
                                checkOrderStatus(externalRefNumber, data.getStringExtra("response"));
                            } else {
                                checkOrderStatus(externalRefNumber, "");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }


    /**
     * The dialog can't be cancelled by touch or Back; OK only closes it, and the payment panel
     * stays as it was.
     */
    private void mSwipeFailureDialog(String responseFailureReason) {

        new AlertDialog.Builder(this).setCancelable(false).setTitle("Payment Failed")
                .setMessage("Your Payment Failed because " + responseFailureReason).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }


    /**
     * Handles the MSwipe login reply and casts it to LoginResponseData. On success it saves the
     * session and merchant settings, then opens the card-sale screen for the stored amount.
     */
    class MSWisepadControllerResponseListenerObserver implements MSWisepadControllerResponseListener {
        @Override
        public void onReponseData(MSDataStore data) {
            LoginResponseData loginResponseData = (LoginResponseData) data;
            boolean status = loginResponseData.getResponseStatus();
            if (!status) {
                if (!isFinishing()) {
                    // The failure dialog is skipped while the activity is finishing.
                    Constants.showDialog(PaymentsActivity.this, "LoginView", loginResponseData.getResponseFailureReason());
                }
            } else {
                if (status) {
                    loginResponseData.getFirstName();

                    String referenceId = loginResponseData.getReferenceId();
                    String sessionTokeniser = loginResponseData.getSessionTokeniser();

                    // The reference id and session token are stored first and then read back into
                    // the card-sale intent below.
                    AppSharedPrefrences.getAppSharedPrefrencesInstace().setReferenceId(referenceId);
                    AppSharedPrefrences.getAppSharedPrefrencesInstace().setSessionToken(sessionTokeniser);

                    String currency = loginResponseData.getCurrency();
                    boolean tipsRequired = loginResponseData.isTipsRequired();
                    float conveniencePercentage = loginResponseData.getConveniencePercentage();
                    float serviceTax = loginResponseData.getServiceTax();


                    // Stored as the returned currency string with a trailing dot appended.
                    AppSharedPrefrences.getAppSharedPrefrencesInstace().setCurrencyCode(currency + ".");
                    AppSharedPrefrences.getAppSharedPrefrencesInstace().setTipEnabled(tipsRequired);
                    AppSharedPrefrences.getAppSharedPrefrencesInstace().setConveniencePercentage(conveniencePercentage);
                    AppSharedPrefrences.getAppSharedPrefrencesInstace().setServicePercentageOnConvenience(serviceTax);
                    AppSharedPrefrences.getAppSharedPrefrencesInstace().setPinBypass(loginResponseData.isPinBypass());
                    AppSharedPrefrences.getAppSharedPrefrencesInstace().setReceiptEnabled(loginResponseData.isReceiptRequired());


                    boolean isFirstTimePasswordChanged = loginResponseData.isFirstTimePasswordChanged();


                    // The card-sale screen opens only when isFirstTimePasswordChanged is true;
                    // otherwise the login succeeds but the payment stops here.
                    if (isFirstTimePasswordChanged) {


                        Intent intent = new Intent(PaymentsActivity.this, CardSaleTransactionView.class);

                        intent.putExtra("cardsale", true);
                        intent.putExtra("autoconnect", true);
                        intent.putExtra("checkcardAfterConnection", true);

                        intent.putExtra("referenceid", AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId());
                        intent.putExtra("sessiontoken", AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken());
                        // Tips are turned off for this sale whatever tipsRequired held above, and
                        // tipamount is sent as "0.00".
                        intent.putExtra("tipenable", false);

                        intent.putExtra("mobileno", "");
                        // Ties the reader sale to the server transaction that checkOrderStatus
                        // later queries.
                        intent.putExtra("receiptno", externalRefNumber);
                        intent.putExtra("email", "");
                        intent.putExtra("notes", "");
                        intent.putExtra("extra1", "");
                        intent.putExtra("extra2", "");
                        intent.putExtra("extra3", "");
                        intent.putExtra("extra4", "");
                        intent.putExtra("extra5", "");
                        intent.putExtra("extra6", "");
                        intent.putExtra("extra7", "");
                        intent.putExtra("extra8", "");
                        intent.putExtra("extra9", "");
                        intent.putExtra("extra10", "");

                        // The card-sale screen gets the gateway environment and network source
                        // that the login used.
                        intent.putExtra("gatewayenvironment", AppSharedPrefrences.getAppSharedPrefrencesInstace().getGatewayEnvironment());
                        intent.putExtra("networksource", AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource());

                        // Formats the amount with two decimals and then inserts at most two
                        // commas, counted from the right. For example, 123456 becomes "123456.00"
                        // (length 9), then "123,456.00", then "1,23,456.00". The button handler
                        // caps the amount at 2000, so "2000.00" only ever becomes "2,000.00". The
                        // amount is the one already posted to the server, not the field's text.
                        String baseamount = String.format(Locale.US, "%.2f", Double.parseDouble(cardAmount));

                        int amountLength = baseamount.length();

                        if (amountLength > 6) {
                            int index = amountLength - 6;

                            String part1 = baseamount.substring(0, index);
                            String part2 = baseamount.substring(index, amountLength);

                            baseamount = part1 + "," + part2;
                        }

                        int newAmountLength = baseamount.length();

                        if (newAmountLength > 9) {
                            int index2 = newAmountLength - 9;

                            String part1 = baseamount.substring(0, index2);
                            String part2 = baseamount.substring(index2, newAmountLength);

                            baseamount = part1 + "," + part2;
                        }

                        // Total and base carry the same formatted string, since the tip is zero.
                        intent.putExtra("totalamount", baseamount);
                        intent.putExtra("baseamount", baseamount);
                        intent.putExtra("tipamount", "0.00");

                        // The result comes back to onActivityResult as request code 2002.
                        startActivityForResult(intent, 2002);
                    }
                } else {
                    Constants.showDialog(PaymentsActivity.this, "LoginView", "Invalid response from Mswipe server, please contact support.");
                }
            }
        }
    }

    /**
     * Every callback is empty; an instance is still required as the connection listener when the
     * shared controller is fetched.
     */
    class MSGatewayConncetionObserver implements MSGatewayConnectionListener {
        @Override
        public void disConnect(String s) {
        }

        @Override
        public void Connected(String s) {
        }

        @Override
        public void Connecting(String s) {
        }
    }


    /**
     * Posts the payment code with the parsed reader response and shows a blocking dialog until the
     * reply. A pending status or a failed request offers a retry with the same arguments; any
     * other status is shown as final.
     */
    private void checkOrderStatus(final String externalRefNumber, final String paymentMphResponse) {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage("Confirming your payment status...").show();

        String url = UrlConstant.PAYMENT_EZTAP_STATUS;

        SimpleHttpAgent<PaymentStatusResposne> onlineCallAgent =
                new SimpleHttpAgent<>(this, url, new ResponseListener<PaymentStatusResposne>() {
                    @Override
                    public void response(PaymentStatusResposne data) {
                        alertDialog.dismiss();
                        // The comparison ignores case, so "PAYMENT_PENDING" also leads to the
                        // retry dialog.
                        if (data.paymentStatus.getStatus().equalsIgnoreCase("payment_pending")) {
                            retryOrderStatus(externalRefNumber, data.paymentStatus.getStatus(), paymentMphResponse);
                        } else {
                            showOrderStatusDialog(externalRefNumber, data.paymentStatus.getStatus());
                        }
                        // Runs after either dialog, so the lookup panel is ready behind it. The
                        // retry keeps the id in its own captured parameter, though the field is
                        // cleared here.
                        resetPaymentView();
                    }
                }, new ContextErrorListener() {
                    @Override
                    public void handleError(int responseCode, String errorMessage) {
                        if (responseCode == NO_NET_CONNECTION || responseCode == TIMED_OUT) {
                            retryOrderStatus(externalRefNumber, "Unavailable due to connectivity issues, please check your internet connection.", paymentMphResponse);
                        } else {
                            retryOrderStatus(externalRefNumber, "Unvailable as " + errorMessage, paymentMphResponse);
                        }

                        alertDialog.dismiss();
                    }
                }, PaymentStatusResposne.class);


        JSONObject jsonObject = new JSONObject();
        // An empty or non-JSON response fails to parse and leaves this null. Putting null then
        // leaves payment_response out of the body, so only payment_code is sent.
        JSONObject responseJSONObject = null;
        try {
            responseJSONObject = new JSONObject(paymentMphResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("payment_code", externalRefNumber);
            jsonObject.put("payment_response", responseJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        onlineCallAgent.post(jsonObject.toString());
    }


    /**
     * Retry repeats the status post with the same id and reader response; Cancel only closes the
     * dialog.
     */
    private void retryOrderStatus(final String externalRefNumber, String paymentStatus, final String mphResponse) {
        new AlertDialog.Builder(this).setCancelable(false).setTitle("Payment Status").setMessage("Your Payment Status is " + paymentStatus).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkOrderStatus(externalRefNumber, mphResponse);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * A final status: OK only closes the dialog. The payment panel was already reset by
     * checkOrderStatus.
     */
    private void showOrderStatusDialog(final String externalRefNumber, String paymentStatus) {

        new AlertDialog.Builder(this).setCancelable(false).setTitle("Payment Status").setMessage("Your Payment Status is " + paymentStatus).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }


    /**
     * Shown when Ezetap setup is cancelled without the quoted code. Retry asks the existing helper
     * to prepare again, and Cancel leaves the payment unstarted.
     */
    private void retryInitEzeTap() {
        new AlertDialog.Builder(this).setCancelable(false).setMessage("Please Install " +
                "the ezeTap Service Application or Try Again").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ezeTapUtil.prepareEzetap(PaymentsActivity.this);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    //asks the user to turn bluetooth on if it is off
    private void checkBlueToothState() {
        // Nothing happens when the device has no Bluetooth adapter or it is already on. Otherwise
        // the system prompt opens, and its result reaches onActivityResult as REQUEST_ENABLE_BT.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

}
