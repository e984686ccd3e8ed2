/*
 * Lets an operator review and edit a user's name, email and phone, then either registers the user
 * with a POST or updates an existing one with a PUT, and moves on to card mapping. onCreate reads
 * the User from the intent and fills in company and location labels from the "share_pref"
 * preferences through initView. Only for a new user does it load the location and employee-type
 * spinners, whose selections write straight into the user field. The update button runs submit,
 * which validates the fields and hands the user to submitUserToServer. A successful reply opens a
 * dialog whose positive choice calls startUserCardMapActivity, while for an existing user the
 * other button goes to card mapping without contacting the server.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import ops.hungerbox.com.hungerboxops.model.CompanyResponse;
import ops.hungerbox.com.hungerboxops.model.EmployeeGuest;
import ops.hungerbox.com.hungerboxops.model.EmployeeType;
import ops.hungerbox.com.hungerboxops.model.EmployeeTypeResponse;
import ops.hungerbox.com.hungerboxops.model.Location;
import ops.hungerbox.com.hungerboxops.model.User;
import ops.hungerbox.com.hungerboxops.model.UserResponse;
import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class UserVerificationActivity extends AppCompatActivity {
    TextView tvEmployeeId;
    EditText etEmail;
    EditText etPhone;
    EditText etName;
    Button btnSubmit;
    ProgressBar pbLoad;
    Spinner spLocations;
    Spinner spEmployeeTypes;
    /**
     * The user being edited; spinner listeners and submit write into it, and it is the object
     * serialized into the request.
     */
    User user;
    User serverUser;
    Toolbar toolbar;
    TextView tvTitle;
    Button btUpdateInformation;

    private TextView tvLocationInfo;
    /**
     * Company id loaded in initView; it builds the employee-type and location URLs and is copied
     * onto the user before sending.
     */
    private long selectedCompanyID;

    private String selectedCompanyName;
    /**
     * Stored location id, used only to preselect the matching entry in the location spinner.
     */
    private long selectedLocationId;
    /**
     * Taken from the "user_exists" extra, false when absent; it picks PUT or POST, which button
     * and spinners are shown, and the success message.
     */
    private boolean userExists;
    private String selectedLocationName;

    TextView companyData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_verification);
        setTitle("User Registration");
        tvEmployeeId = findViewById(R.id.tv_employee_id);
        etEmail = findViewById(R.id.tv_email);
        etPhone = findViewById(R.id.tv_phone);
        etName = findViewById(R.id.tv_name);
        btnSubmit = findViewById(R.id.btn_submit);
        pbLoad = findViewById(R.id.pb_load);
        spLocations = findViewById(R.id.sp_location);
        spEmployeeTypes = findViewById(R.id.sp_employee_type);
        tvLocationInfo = findViewById(R.id.tv_location_data);
        companyData = findViewById(R.id.tv_company_data);
        toolbar = findViewById(R.id.tb_global);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        btUpdateInformation = findViewById(R.id.bt_update_infromation);

        tvTitle.setText("User Registration");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pbLoad.setVisibility(View.GONE);
        // Must run before setupSpinners, because both spinner requests build their URLs from the
        // selectedCompanyID that initView loads.
        initView();
        user = (User) getIntent().getSerializableExtra("user");
        serverUser = (User) getIntent().getSerializableExtra("user");
        // A location id of 0 counts as unset and is replaced by the stored one, which itself is 0
        // when nothing was saved.
        if (user.getLocationId() == 0){
            long locationId = getSharedPreferences("share_pref",MODE_PRIVATE).getLong("locationId",0);
            user.setLocationId(locationId);
            Log.d("devuser_loc","id: "+locationId);
        } else {
            Log.d("devuser_loc","id: "+getSharedPreferences("share_pref",MODE_PRIVATE).getLong("locationId",0));
        }
        tvEmployeeId.setText(user.getUserName());
        etName.setText(user.getName());
        etEmail.setText(user.getEmail());
        etPhone.setText(user.getPhone());
        userExists = getIntent().getBooleanExtra("user_exists", false);

        // Existing users get no spinners, so their employee type and location stay as the passed
        // user holds them; submitUserToServer then sends only if that employee type id is
        // non-zero.
        if (userExists){
            spEmployeeTypes.setVisibility(View.GONE);
            spLocations.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
        } else {
            spLocations.setVisibility(View.VISIBLE);
            spEmployeeTypes.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.GONE);
            setupSpinners();
        }

        // The update button validates and sends in both modes, whether or not the spinners are
        // shown.
        btUpdateInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the intent extra instead of using the user field, and sends nothing to
                // the server before opening card mapping.
                startUserCardMapActivity((User) getIntent().getSerializableExtra("user"));
            }
        });
    }

    private void initView() {
        // Missing preferences give empty names and ids of 0, and the labels show those values as
        // they are.
        SharedPreferences sh = getApplicationContext().getSharedPreferences("share_pref",MODE_PRIVATE);
        selectedLocationName = sh.getString("locationName","");
        selectedCompanyName = sh.getString("companyName","");
        selectedCompanyID = sh.getLong("companyId",0);
        selectedLocationId = sh.getLong("locationId",0);
        companyData.setText(selectedCompanyName);
        tvLocationInfo.setText(selectedLocationName);

    }

    private void setupSpinners() {
        // Both branches load the locations; the config flag only decides whether the operator may
        // change the preselected entry.
        if (DbHandler.getDbHandler(this).getConfig().getUser_registration_location_spinner()) {
            spLocations.setEnabled(true);
            setupLocations();
        } else {
            spLocations.setEnabled(false);
            setupLocations();
        }
        setupEmployeeTypes();
    }

    private void setupEmployeeTypes(){
        // The company id replaces each "?" in the URL template; with no stored company it becomes
        // 0.
        String url = UrlConstant.EMPLOYEE_TYPES.replace("?",""+selectedCompanyID);
        new SimpleHttpAgent<EmployeeTypeResponse>(this, url, new ResponseListener<EmployeeTypeResponse>() {
            @Override
            public void response(EmployeeTypeResponse res) {
                // A null reply leaves the spinner without entries and shows no message; the toast
                // appears only through the error listener.
                if (res != null){
                    updateSpinnerWithEmployeeTypes(res.getEmployeeTypes());
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String msg) {
                Toast.makeText(getApplicationContext(),"unable to load employee types",Toast.LENGTH_SHORT).show();
            }
        }, EmployeeTypeResponse.class).get();
    }
    /**
     * Checks stop at the first failing field, in the order name, email presence, email format,
     * phone, and mark only that field with an error.
     */
    private void submit(){
        if (etName.getText() == null || etName.getText().toString().trim().isEmpty()){
            etName.setError("Please enter your name");
            return;
        }
        if (etEmail.getText() == null || etEmail.getText().toString().trim().isEmpty()){
            etEmail.setError("Please enter your email id");
            return;
        }

        // The format check runs on the untrimmed text, so an address with surrounding spaces
        // passes the emptiness check above but fails here.
        if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches()){
            etEmail.setError("Please enter a valid email id");
            return;
        }

        // Requires exactly 10 characters after trimming; for example " 9876543210 " passes and is
        // stored as "9876543210", while a 9-digit number fails.
        if (etPhone.getText() == null || etPhone.getText().toString().isEmpty() || etPhone.getText().toString().trim().length() != 10){
            etPhone.setError("Please enter a valid phone number");
            return;
        }
        // Name and email are stored as typed; only the phone is trimmed.
        user.setEmail(etEmail.getText().toString());
        user.setPhone(etPhone.getText().toString().trim());
        user.setName(etName.getText().toString());
        user.setCompanyId(selectedCompanyID);
        submitUserToServer(user);
    }

    private void submitUserToServer(User user) {
            // An id of 0 means the placeholder is selected or no type was ever set, so nothing is
            // sent and no progress bar appears.
            if (user.getEmployeeTypeId()==0){
                Toast.makeText(getApplicationContext(),"Select Employee Type",Toast.LENGTH_SHORT).show();
            } else {
                // Updates go to PUT_USER with the user's id appended; new users go to POST_USER.
                String url = (userExists)?UrlConstant.PUT_USER+user.getId():UrlConstant.POST_USER;
                pbLoad.setVisibility(View.VISIBLE);
                SimpleHttpAgent<UserResponse> ag = new SimpleHttpAgent<UserResponse>(this, url, new ResponseListener<UserResponse>() {
                    @Override
                    public void response(UserResponse res) {
                        pbLoad.setVisibility(View.GONE);
                        // A reply without a user is treated as failure even though the request
                        // itself succeeded.
                        if (res.user == null){
                            Toast.makeText(getApplicationContext(),"Some error occurred.",Toast.LENGTH_SHORT).show();
                        } else {
                            showSuccessDialog(res.user, userExists);
                        }
                    }
                }, new ContextErrorListener() {
                    @Override
                    public void handleError(int statusCode, String msg) {
                        Toast.makeText(getApplicationContext(),"Some error occured.",Toast.LENGTH_SHORT).show();
                        pbLoad.setVisibility(View.GONE);
                    }
                },UserResponse.class);
                // The agent is built first, then the user is prepared, so the sent body reflects
                // clearKeys and, for new users, the password-link flag.
                user.clearKeys();
                if (userExists)
                    ag.put(user, new HashMap<String, JsonSerializer>());
                else {
                    // Only new registrations ask for a password link.
                    user.setPasswordLink(true);
                    ag.post(user, new HashMap<String, JsonSerializer>());
                }
            }
    }

    private void showSuccessDialog(final User user, boolean isUpdate) {
        // One dialog serves both modes and only the message depends on isUpdate; Map Card
        // continues with the user returned by the server, Done closes this screen.
        GenericPopUpFragment dialog = GenericPopUpFragment.newInstance(isUpdate ? "User Information Updated Successfully." : "User Registered Successfully.", "Map Card", "Done", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                startUserCardMapActivity(user);
            }

            @Override
            public void onNegativeInteraction() {
                finish();
            }
        });
        // Not cancelable, so the operator must pick one of the two actions;
        // commitAllowingStateLoss lets it be added even after the activity state was saved.
        dialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(dialog,"success").commitAllowingStateLoss();

    }

    /**
     * Finishes this screen after starting card mapping, so going back does not return to the form.
     */
    public void startUserCardMapActivity(User user) {
        Intent intent = new Intent(this,NfcCardMapActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
        finish();
    }


    private void setupLocations() {
        String url = UrlConstant.COMPANY_LOCATION_GET + selectedCompanyID ;
        CompanyResponse.getCompanyDataFor(this, selectedCompanyID, new ResponseListener<CompanyResponse>() {
            @Override
            public void response(CompanyResponse res) {
                updateSpinnerWithLocations(res.company.locationResponse.locations);
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String msg) {
                Toast.makeText(getApplicationContext(),"unable to load locations",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Whichever entry the spinner reports as selected, including the initial one, overwrites the
     * user's location id.
     */
    private void updateSpinnerWithLocations(final ArrayList<Location> locations) {
        ArrayAdapter<Location> spinnerArrayAdapter = new ArrayAdapter<Location>(this, android.R.layout.simple_spinner_item, locations);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down layout
        spLocations.setAdapter(spinnerArrayAdapter);
        spLocations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Location loc = locations.get(position);
                user.setLocationId(loc.id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselects the entry whose id equals the stored location id; with no match the spinner
        // stays at position 0.
        for (int i = 0; i < locations.size(); i++) {
            if (selectedLocationId == locations.get(i).id) {
                spLocations.setSelection(i);
                break;
            }
        }
    }

    /**
     * Inserts a placeholder at index 0 of the received list, so spinner positions equal list
     * indexes and position 0 means no choice.
     */
    private void updateSpinnerWithEmployeeTypes(final ArrayList<EmployeeType> employeeTypes) {
        EmployeeType e = new EmployeeType();
        e.setName("Select Employee Type");
        employeeTypes.add(0,e);
        ArrayAdapter<EmployeeType> spinnerArrayAdapter = new ArrayAdapter<EmployeeType>(this, android.R.layout.simple_spinner_item, employeeTypes);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down layout
        spEmployeeTypes.setAdapter(spinnerArrayAdapter);
        spEmployeeTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder resets the id to 0, which blocks submitUserToServer
                // until a real type is picked.
                if (position == 0){
                    user.setEmployeeTypeId(0);
                } else {
                    EmployeeType type = employeeTypes.get(position);
                    // Sets both the embedded employee type object and the plain id, so the sent
                    // user carries the choice in both forms.
                    user.setEmployeeType(new EmployeeGuest(type.getEmployeeTypeId(), type.getName()));
                    user.setEmployeeTypeId(type.getEmployeeTypeId());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
