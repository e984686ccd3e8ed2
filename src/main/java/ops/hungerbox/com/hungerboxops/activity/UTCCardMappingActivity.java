/*
 * Registers employees: an employee id is typed or read from a barcode, looked up on the server,
 * and handed to a verification screen. Separately, an NFC card tapped while this screen is in
 * front is mapped on the server to the id held in userName. The barcode callback and the Submit
 * path both write userName, and submitData reads it. Foreground NFC dispatch is on only between
 * onResume and onPause, and its pending intent targets this same single-top activity, so tags
 * arrive in onNewIntent. Company and location are read once from shared preferences in onCreate.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonSerializer;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.fragment.GenericFragment;
import ops.hungerbox.com.hungerboxops.model.UTCCardMapping;
import ops.hungerbox.com.hungerboxops.model.User;
import ops.hungerbox.com.hungerboxops.model.UserFetch;
import ops.hungerbox.com.hungerboxops.model.UsersResposne;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.util.CardUtil;

/**
 * Hosts both flows on one screen and shares userName, the switch state and the NFC adapter across
 * the lifecycle callbacks below.
 */
public class UTCCardMappingActivity extends AppCompatActivity {

    TextView tvTitle;
    TextView tvTapYourCard;
    protected Toolbar toolbar;
    EditText etUserName;
    DecoratedBarcodeView dbvScanner;
    LinearLayout llProgress;
    Button btnSubmit;
    Switch scannerSwitch;
    protected NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private NdefMessage mNdefPushMessage;
    /**
     * Id that a tapped card will be mapped to; a scan, Submit, or a mapping result (which resets
     * it to "") can change it.
     */
    String userName;
    private TextView tvLocationInfo;
    private TextView tvCompanyData;
    private String selectedLocationName;
    private String selectedCompanyName;
    /**
     * Stays 0 when no company id was stored, and that 0 is then put into the lookup URL.
     */
    private long selectedCompanyID;

    boolean isScanDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utccard_mapping);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("User Registration");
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
        tvTapYourCard = findViewById(R.id.tv_tap_your_card);
        etUserName = findViewById(R.id.et_employee_id);
        dbvScanner = findViewById(R.id.dbv_barcode);
        llProgress = findViewById(R.id.ll_progress);
        btnSubmit = findViewById(R.id.btn_submit);
        tvLocationInfo = findViewById(R.id.tv_location_data);
        tvCompanyData = findViewById(R.id.tv_company_data);
        scannerSwitch = findViewById(R.id.scanner_switch);
        // Runs before the listener is attached, so setting the switch on here triggers no scanner
        // call.
        settingScanner();
        initView();
        // Asks for camera access only if it is not yet granted; the answer arrives in
        // onRequestPermissionsResult.
        requestPermission();
        scannerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    scannerSwitch.setText("On");
                    dbvScanner.setVisibility(View.VISIBLE);
                    resumeScanner();
                } else {
                    scannerSwitch.setText("Off");
                    dbvScanner.setVisibility(View.GONE);
                    pauseScanner();
                }
            }
        });
        // The listener is attached by now, so going from on to off runs it: the label becomes
        // "Off", the scanner view is hidden and decoding pauses.
        scannerSwitch.setChecked(false);
        // Continuous decoding calls back for every barcode read, not only the first, so each new
        // scan overwrites userName and the text field and beeps again; nothing is sent until
        // Submit is pressed or a card is tapped.
        dbvScanner.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Log.d("devlog-scan", isScanDone + ":" + new Date().getTime());
                updateUserName(result.getText());
                beepSound();
                Log.d("devlog-in", result.getText() + ":" + new Date().getTime());
                Log.d("devlog-out", result.getText() + ":" + new Date().getTime());
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }

        });
        llProgress.setVisibility(View.GONE);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitEmployeeId();
            }
        });

        setupNfcAdapter();
    }

    /**
     * Puts the switch in its on state and label without touching the camera.
     */
    public void settingScanner() {
        scannerSwitch.setChecked(true);
        scannerSwitch.setText("On");

    }

    /**
     * Missing preference keys give "" for the names and 0 for the company id.
     */
    private void initView() {
        SharedPreferences tokenPref = getApplicationContext().getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        selectedLocationName = tokenPref.getString("locationName", "");
        selectedCompanyName = tokenPref.getString("companyName", "");
        selectedCompanyID = tokenPref.getLong("companyId", 0);
        tvCompanyData.setText(selectedCompanyName);
        tvLocationInfo.setText(selectedLocationName);
    }

    /**
     * Setting userName here lets a following card tap be mapped to the scanned id. The tap prompt
     * is also shown.
     */
    private void updateUserName(String text) {
        userName = text;
        etUserName.setText(userName);
        tvTapYourCard.setVisibility(View.VISIBLE);
    }

    /**
     * A whitespace-only entry counts as empty, but a non-empty entry is kept untrimmed, so " E100
     * " is looked up with its spaces.
     */
    private void submitEmployeeId() {
        if (etUserName.getText() == null || etUserName.getText().toString().trim().isEmpty()) {
            Toast.makeText(UTCCardMappingActivity.this, "Please enter the employee id or scan your employee id", Toast.LENGTH_SHORT).show();
        } else {
            // Whatever is in the field replaces any id set earlier by a scan.
            userName = etUserName.getText().toString();
            getUserFromServer(userName);
        }
    }

    private void getUserFromServer(String userName) {
        // Blocks repeat submits while the lookup runs; the error listener re-enables it, and so
        // does onResume when the user returns from the verification screen.
        btnSubmit.setEnabled(false);
        // "#" in the constant is replaced by the company id and the employee id is appended,
        // URL-encoded, as a query parameter. For example, company 42 and id E100 give
        // "...42...?employeeId=E100".
        // The company id is 0 if no company was stored.
        String url = UrlConstant.USER_CHECK.replace("#", "" + selectedCompanyID) + "?employeeId=" + Uri.encode(userName);

        // A non-empty user list opens verification with its first user and user_exists true. A
        // null or empty response opens it with a new User holding only the entered id and
        // user_exists false. The button is not re-enabled here.
        SimpleHttpAgent<UsersResposne> usersAgent = new SimpleHttpAgent<UsersResposne>(UTCCardMappingActivity.this, url, new ResponseListener<UsersResposne>() {
            @Override
            public void response(UsersResposne response) {
                if (response != null && response.getUsers() != null && response.getUsers().size() > 0) {
                    getUserAndStartVerification(response.getUsers().get(0), true);
                } else {
                    User user = new User();
                    user.setUserName(userName);
                    getUserAndStartVerification(user, false);
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorMessage) {
                btnSubmit.setEnabled(true);
                // Timeouts and lost connections stop here without navigating; any other error
                // still opens verification as a new user.
                if (errorCode == TIMED_OUT || errorCode == NO_NET_CONNECTION) {
                    Toast.makeText(getApplicationContext(),
                            "No Internet, please try again", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Unable To get the user", Toast.LENGTH_SHORT).show();
                    User user = new User();
                    user.setUserName(userName);
                    getUserAndStartVerification(user, false);
                }
            }
        }, UsersResposne.class);
        UserFetch userFetch = new UserFetch();
        userFetch.setCompanyId(selectedCompanyID);
        userFetch.setUserName(userName);
        usersAgent.get();
    }

    /**
     * Clears the text field but leaves userName as it was, so a card tapped after coming back is
     * mapped to this id.
     */
    private void getUserAndStartVerification(User user, boolean exist) {
        Intent intent = new Intent(UTCCardMappingActivity.this, UserVerificationActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("user_exists", exist);
        etUserName.setText("");
        startActivity(intent);
    }


    /**
     * Plays the default notification sound. Any exception, including a null ringtone when no
     * default sound exists, is caught and printed so a scan is never interrupted by a sound
     * failure.
     */
    protected void beepSound() {
        try {
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables Submit after a return from the verification screen, where it was left
        // disabled by a successful lookup.
        btnSubmit.setEnabled(true);
        resumeScanner();
        enableNfcForeground();
    }

    protected void resumeScanner() {
        isScanDone = false;
        if (!dbvScanner.isActivated()) {
            dbvScanner.resume();
        }
        Log.d("devlog-pause", "paused: false");
    }

    protected void pauseScanner() {
        dbvScanner.pause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableNfcForeground();
        pauseScanner();
    }

    /**
     * getDefaultAdapter returns null on devices without NFC. The enable and disable helpers check
     * for that, so those devices skip NFC entirely.
     */
    private void setupNfcAdapter() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Check for available NFC Adapter
        if(mNfcAdapter != null && mNfcAdapter.isEnabled()){
            // Device supports NFC and is switched on
            Log.d("hb","nfc enabled");
        }else{
            // No NFC support, or NFC is turned off
            Log.d("hb","nfc disabled");
        }

        // FLAG_ACTIVITY_SINGLE_TOP makes a dispatched tag reach onNewIntent of this running
        // instance instead of starting a new one.
        mPendingIntent = PendingIntent.getActivity
                (this, 0, new Intent(this, getClass())
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // NDEF message offered to a nearby device while this screen is in the foreground.
        mNdefPushMessage = new NdefMessage(new NdefRecord[]{
                CardUtil.newTextRecord("Message from NFC Reader :-)", Locale.ENGLISH, true)});
    }


    private void enableNfcForeground() {
        if (mNfcAdapter != null) {
            // Null filters and tech lists act as a wildcard, so every tag is delivered to this
            // activity as ACTION_TAG_DISCOVERED.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
            mNfcAdapter.enableForegroundNdefPush(this, mNdefPushMessage);
        }

    }

    private void disableNfcForeground() {
        if (mNfcAdapter != null) {
            // Dispatch must be turned off before the activity leaves the foreground, which is why
            // this runs from onPause.
            mNfcAdapter.disableForegroundDispatch(this);
            mNfcAdapter.disableForegroundNdefPush(this);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest tag intent.
        setIntent(intent);
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            getTagIdAndLogin(intent);
        }
    }

    /**
     * Only tags that carry no NDEF messages reach the card-code path. There CardUtil.dumpTagData
     * turns the tag into a number, and only a result above 0 is submitted; 0 or a negative value
     * is dropped without a message.
     */
    private void getTagIdAndLogin(Intent intent) {
        Log.d("devlog", "nfc");
        Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMessages != null) {
            NdefMessage[] messages = new NdefMessage[rawMessages.length];
            for (int i = 0; i < rawMessages.length; i++) {
                messages[i] = (NdefMessage) rawMessages[i];
            }
        } else {
            byte[] tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            long cardCode = CardUtil.dumpTagData(tag);

            if (cardCode > 0) {
                submitData(String.valueOf(cardCode));
            }


        }
    }

    /**
     * Does nothing until an id has been scanned or submitted. For example, with userName "E100"
     * and a card code of 12345, it posts cardCode "12345" and userName "E100".
     */
    private void submitData(final String cardCode) {
        if (userName != null && !userName.isEmpty()) {
            llProgress.setVisibility(View.VISIBLE);
            String url = UrlConstant.UTC_USER_CARD_MAPPING;
            SimpleHttpAgent<Object> cardMappingAgent = new SimpleHttpAgent<Object>(UTCCardMappingActivity.this,
                    url, new ResponseListener<Object>() {
                @Override
                public void response(Object response) {
                    llProgress.setVisibility(View.GONE);
                    showFragment("Employee with id- " + userName + " is registered succesfully.\nThank you for registering, now you can place order with Hungerbox");
                    etUserName.setText("");
                    userName = "";
                    tvTapYourCard.setVisibility(View.INVISIBLE);
                    isScanDone = false;
                }
            }, new ContextErrorListener() {
                @Override
                public void handleError(int errorCode, String message) {
                    llProgress.setVisibility(View.GONE);
                    isScanDone = false;
                    etUserName.setText("");
                    userName = "";
                    tvTapYourCard.setVisibility(View.INVISIBLE);
                    isScanDone = false;

                    // The error text from the agent is shown to the user as it is.
                    showFragment(message);
                }
            }, Object.class);
            UTCCardMapping cardMapping = new UTCCardMapping();
            cardMapping.setCardCode(cardCode).setUserName(userName);
            cardMappingAgent.post(cardMapping, new HashMap<String, JsonSerializer>());
        }

    }

    private void getUserData() {
    }

    /**
     * Shows a dialog under the tag "emp_close_event"; its button callbacks do nothing, so
     * dismissing it only closes it.
     */
    private void showFragment(String message) {
        GenericFragment.newInstance(message, new GenericFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
            }

            @Override
            public void onNegativeInteraction() {

            }
        }).show(getSupportFragmentManager(), "emp_close_event");
    }


    /**
     * Request code 0 is the value checked in onRequestPermissionsResult.
     */
    void requestPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    0);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 0 && grantResults.length < 1) {
            requestPermission();
        } else {
            dbvScanner.resume();
        }
    }
}
