/*
 * Attaches an NFC card to the User passed in the "user" intent extra. On start, it fetches user
 * details and then company details to decide whether a card charge must be paid and collected. It
 * also prepares foreground NFC dispatch, which onResume enables and onPause disables, and restores
 * the saved card-type choice. A tapped tag reaches onNewIntent; a positive tag code reveals the
 * submit button. Submitting checks the card ID, the charge confirmation and the EDC reference,
 * then posts a UserCardMapModel. Success shows a dialog that closes the screen.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.CompanyResponse;
import ops.hungerbox.com.hungerboxops.model.User;
import ops.hungerbox.com.hungerboxops.model.UserCardMapModel;
import ops.hungerbox.com.hungerboxops.model.UserChargeDetails;
import ops.hungerbox.com.hungerboxops.model.UserDetailsResponse;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.util.ApplicationConstants;
import ops.hungerbox.com.hungerboxops.util.CardUtil;

public class NfcCardMapActivity extends AppCompatActivity {


    TextView tvEmployeeId;
    ProgressBar pbLoad;
    Button btnSubmit;
    /**
     * Typed card ID for "hb_card", or six random hex characters for "sticker". For any other type
     * it keeps its previous value.
     */
    String cardNo;
    User user;
    /**
     * Card code of the tapped tag, copied in by submitData and compared with the user's existing
     * card code.
     */
    String cardId;
    /**
     * Spinner entries in display order. Spinner positions index straight into this list.
     */
    ArrayList<String> paymentType = new ArrayList<>();
    /**
     * Read from preferences, 0 when absent. Used both in the company-details URL and in the posted
     * model.
     */
    long companyId;
    protected NfcAdapter mNfcAdapter;
    /**
     * Set by the payment spinner listener and sent only when a card charge applies.
     */
    private String selectedPaymentType;
    private PendingIntent mPendingIntent;
    private NdefMessage mNdefPushMessage;
    /**
     * Stays null until a tag yields a positive code. The submit click refuses to post while it is
     * null.
     */
    private String cardCode;
    private TextView tvCompany;
    private TextView tvLocationInfo;
    private Spinner spCardID;
    private EditText etCardId;
    private SharedPreferences sharedPreferences;
    private String selectedLocationName;
    private String selectedCompanyName;
    /**
     * Saved card-type spinner index, restored when the spinner is loaded. Defaults to the first
     * entry.
     */
    private int cardTypePosition;
    private RelativeLayout rvCardCharges;
    private Spinner spinner;
    private EditText etEDCTransactionID;
    private CheckBox cbCardCharges;
    /**
     * Remains 0 unless the company response says a charge applies.
     */
    private double cardCharge = 0;
    private TextView tvCardCharges;
    /**
     * Filled by the user-details response before the company request is sent, so the company
     * callback can read it.
     */
    private UserChargeDetails userChargeDetails;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_card_map);
        setTitle("User Registration");
        tvEmployeeId = findViewById(R.id.tv_employee_id);
        pbLoad = findViewById(R.id.pb_load);
        btnSubmit = findViewById(R.id.btn_submit);
        tvLocationInfo = findViewById(R.id.tv_location_data);
        spCardID = findViewById(R.id.spinner_card_id);
        etCardId = findViewById(R.id.et_card_id);
        tvCardCharges = findViewById(R.id.tv_card_charges);
        spinner = findViewById(R.id.spinner_payment);
        etEDCTransactionID = findViewById(R.id.et_edc);
        cbCardCharges = findViewById(R.id.cb_card_charges);
        rvCardCharges = findViewById(R.id.rv_card_charge);
        tvCompany = findViewById(R.id.tv_company_data);

        paymentType.clear();
        paymentType.add("cash");
        paymentType.add("edc");
        paymentType.add("sodexo_coupon");


        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, paymentType);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only "edc" needs a transaction reference, so the input is shown just for that
                // entry.
                if (paymentType.get(position).equals("edc"))
                    etEDCTransactionID.setVisibility(View.VISIBLE);
                else
                    etEDCTransactionID.setVisibility(View.GONE);

                selectedPaymentType = paymentType.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Must be set before initView, which reads the saved location, company and card type from
        // it.
        sharedPreferences = getApplicationContext().getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        initView();
        // Kept hidden until a tag is read, so a card cannot be submitted before it is tapped.
        btnSubmit.setVisibility(View.GONE);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardCode != null)
                    submitData(cardCode);
                else
                    Toast.makeText(NfcCardMapActivity.this, "Please Tap the card before submitting.", Toast.LENGTH_SHORT).show();
            }
        });
        pbLoad.setVisibility(View.GONE);
        companyId = getSharedPreferences("share_pref", MODE_PRIVATE).getLong("companyId", 0);
        user = (User) getIntent().getSerializableExtra("user");
        // Without a user extra, nothing is loaded: no requests, no NFC setup and no card-type
        // spinner. Only the error popup appears.
        if (user != null) {
            tvEmployeeId.setText(user.getUserName());
            getCardCharges();
            setupNfcAdapter();
            loadSpinner();
        } else {
            showError("Some Error Occurred!");
        }
    }

    /**
     * Two chained requests. User details come first because the charge decision needs
     * userChargeDetails, then company details. An error from either shows an error popup, as the
     * charge is then unknown.
     */
    private void getCardCharges() {
        SimpleHttpAgent getCompanyDetail = new SimpleHttpAgent<>(this, UrlConstant.COMPANY_DETAILS + companyId, new ResponseListener<CompanyResponse>() {
            @Override
            public void response(CompanyResponse response) {
                // The charge applies when the user already received a free card, or when the
                // company does not give the first card free. Example: free card not yet issued and
                // first card free gives no charge, so cardCharge stays 0. The amount is appended
                // to the label's current text.
                if (userChargeDetails.isFreeCardIssued()) {
                    cardCharge = response.company.getCardCharges();
                    tvCardCharges.setText(tvCardCharges.getText().toString() + response.company.getCardCharges());
                    rvCardCharges.setVisibility(View.VISIBLE);
                } else if (!response.company.isFirstCardFree()) {
                    cardCharge = response.company.getCardCharges();
                    tvCardCharges.setText(tvCardCharges.getText().toString() + response.company.getCardCharges());
                    rvCardCharges.setVisibility(View.VISIBLE);
                } else {
                    rvCardCharges.setVisibility(View.GONE);
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String message) {
                showError("Some Error Occurred!");
            }
        }, CompanyResponse.class);

        // Company details are fetched only after the user's charge details are known
        SimpleHttpAgent getUserDetail = new SimpleHttpAgent<>(this, UrlConstant.USER_DETAILS + user.getId(), new ResponseListener<UserDetailsResponse>() {
            @Override
            public void response(UserDetailsResponse response) {
                userChargeDetails = response.getUserData();
                getCompanyDetail.get();
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String message) {
                showError("Some Error Occurred!");
            }
        }, UserDetailsResponse.class);

        getUserDetail.get();
    }


    /**
     * Restores the saved card type. Each selection writes that type into user and saves the
     * position synchronously with commit(). Choosing "hb_card" reveals the 8-character card ID
     * input.
     */
    private void loadSpinner() {
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, ApplicationConstants.cardTypeArrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCardID.setAdapter(arrayAdapter);
        spCardID.setSelection(cardTypePosition);
        spCardID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                user.setCardType(ApplicationConstants.cardTypeArrayList.get(position).name);
                sharedPreferences.edit().putInt("card_type", position).commit();
                if (ApplicationConstants.cardTypeArrayList.get(position).name.equalsIgnoreCase("hb_card")) {
                    etCardId.setVisibility(View.VISIBLE);
                } else {
                    etCardId.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableNfcForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableNfcForeground();
    }

    private void initView() {

        selectedLocationName = sharedPreferences.getString("locationName", "");
        selectedCompanyName = sharedPreferences.getString("companyName", "");
        cardTypePosition = sharedPreferences.getInt("card_type", 0);

        tvCompany.setText(selectedCompanyName);
        tvLocationInfo.setText(selectedLocationName);
    }


    /**
     * The toast tells a disabled adapter apart from a device without NFC. The PendingIntent
     * reopens this same activity with SINGLE_TOP, so tags arrive in onNewIntent instead of in a
     * new instance.
     */
    private void setupNfcAdapter() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null || !mNfcAdapter.isEnabled()) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                Toast.makeText(getApplicationContext(), "Nfc is Disable. Please enable it for mapping the card.", Toast.LENGTH_LONG).show();
            } else Toast.makeText(getApplicationContext(), "This device does not have nfc feature.", Toast.LENGTH_LONG).show();
            Log.d("hb", "nfc disabled");
        } else {
            Log.d("hb", "nfc enabled");
        }
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mNdefPushMessage = new NdefMessage(new NdefRecord[]{CardUtil.newTextRecord("Message from NFC Reader :-)", Locale.ENGLISH, true)});
    }


    private void enableNfcForeground() {
        if (mNfcAdapter != null) {
            mNfcAdapter.isEnabled();
            // With null filters and tech lists, every tag is dispatched to this activity as
            // ACTION_TAG_DISCOVERED, which is the action onNewIntent checks for.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
            mNfcAdapter.enableForegroundNdefPush(this, mNdefPushMessage);
        }

    }

    private void disableNfcForeground() {
        if (mNfcAdapter != null) {
            // Foreground dispatch must be turned off before the activity finishes pausing, so this
            // runs from onPause.
            mNfcAdapter.disableForegroundDispatch(this);
            mNfcAdapter.disableForegroundNdefPush(this);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent with the tag intent. user was already read from the launch
        // intent in onCreate.
        setIntent(intent);
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            getTagIdAndLogin(intent);
        }
    }

    /**
     * Tags that carry NDEF messages are only collected into msgs and do not change cardCode. For
     * other tags, CardUtil.dumpTagData gives a code: a positive code becomes cardCode and shows
     * submit, while 0 or a negative value leaves the previous cardCode as it is.
     */
    private void getTagIdAndLogin(Intent intent) {
        Log.d("Alex", "nfc");
        NdefMessage[] msgs = null;
        Parcelable[] rawMsgs = intent
                .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMsgs != null) {
            msgs = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++) {
                msgs[i] = (NdefMessage) rawMsgs[i];
            }
        } else {
            byte[] tagId = intent.getByteArrayExtra(
                    NfcAdapter.EXTRA_ID);
            final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            long tagCode = CardUtil.dumpTagData(tag);
            if (tagCode > 0) {
                cardCode = String.valueOf(tagCode);
                btnSubmit.setVisibility(View.VISIBLE);
            }
        }
    }

    private void submitData(final String cardId) {
        pbLoad.setVisibility(View.VISIBLE);
        // replace swaps every "#" in the template, so user id 25 turns each "#" into "25".
        String url = UrlConstant.USER_CARD_NEW.replace("#", "" + user.getId());
        // The agent is built first but sent only at the end, after every check has passed. Each
        // early return hides the progress bar again.
        SimpleHttpAgent<Object> simpleHttpAgent = new SimpleHttpAgent<>(this,
                url,
                new ResponseListener<Object>() {
                    @Override
                    public void response(Object response) {
                        pbLoad.setVisibility(View.GONE);
                        cardMappingSuccess();
                    }
                },
                new ContextErrorListener() {
                    @Override
                    public void handleError(int statusCode, String message) {
                        pbLoad.setVisibility(View.GONE);
                        btnSubmit.setVisibility(View.VISIBLE);
                    }
                },
                Object.class);
        this.cardId = cardId;

        if (user.getCardType().equalsIgnoreCase("hb_card")) {
            // Only the length is checked, not the characters. For example, "1234567" is rejected
            // and any 8 characters pass.
            if (etCardId.getText().toString().length() != 8) {
                Toast.makeText(this, "Please Enter 8 digit Card ID", Toast.LENGTH_SHORT).show();
                pbLoad.setVisibility(View.GONE);
                return;
            }
            cardNo = etCardId.getText().toString();
        } else if (user.getCardType().equalsIgnoreCase("sticker")) {
            // The UUID's hyphens are removed and its first six hex characters are kept.
            cardNo = UUID.randomUUID().toString().replace("-", "").substring(0, 6);
        }

        UserCardMapModel userCardMapModel = new UserCardMapModel();
        userCardMapModel.setCardCode(this.cardId).setCardNo(cardNo).setCardType(user.getCardType()).setCompanyId(companyId);
        // If the user already has a card code equal to the tapped one (ignoring case), this counts
        // as success without a request. A different existing code sets detachCard; no existing
        // code clears it.
        if (!(user == null || user.getCardCode() == null || user.getCardCode().isEmpty())) {
            if (user.getCardCode() != null && user.getCardCode().equalsIgnoreCase(this.cardId)) {
                cardMappingSuccess();
                return;
            } else
                userCardMapModel.setDetachCard(true);
        } else {
            userCardMapModel.setDetachCard(false);
        }

        if (rvCardCharges.getVisibility() == View.VISIBLE) {
            // A visible charge section means payment must be confirmed with the check box before
            // the charge and payment type are added.
            if (!cbCardCharges.isChecked()) {
                Toast.makeText(this, "Confirm payment of card charge by ticking the check box", Toast.LENGTH_SHORT).show();
                pbLoad.setVisibility(View.GONE);
                return;
            } else {
                userCardMapModel.setCardCharge(cardCharge);
                userCardMapModel.setPaymentType(selectedPaymentType);

                if (selectedPaymentType.equalsIgnoreCase("edc")) {
                    // The length is checked before trimming, but the stored value is trimmed. For
                    // example, " 12345" passes the check and is sent as "12345".
                    if (etEDCTransactionID.getText().toString().length() != 6) {
                        Toast.makeText(this, "Please enter 6 digit EDC Transaction ID", Toast.LENGTH_SHORT).show();
                        pbLoad.setVisibility(View.GONE);
                        return;
                    }
                    userCardMapModel.setEdcTransactionRef(etEDCTransactionID.getText().toString().trim());
                }
            }


        }

        // Posted with an empty serializer map. The button is hidden until the post fails.
        btnSubmit.setVisibility(View.GONE);
        simpleHttpAgent.post(userCardMapModel, new HashMap<String, JsonSerializer>());
    }

    /**
     * The dialog cannot be cancelled, so Done, which closes this screen, is the only way out.
     */
    private void cardMappingSuccess() {
        pbLoad.setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setTitle("User Registration")
                .setMessage("Your card has been attached successfully")
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();

    }

    /**
     * The popup has one Back button that leaves the screen through onBackPressed. Unlike
     * MainActivity's popup, it can be cancelled.
     */
    private void showError(String s) {

        GenericPopUpFragment fragment = GenericPopUpFragment.newInstance(s, "Back", true, new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                onBackPressed();
            }

            @Override
            public void onNegativeInteraction() {

            }
        });
        fragment.setCancelable(true);
        getSupportFragmentManager().beginTransaction().add(fragment, "success").commitAllowingStateLoss();
    }
}
