/*
 * Signs the user in with a username and password or through an SSO screen, then opens
 * ConfigActivity. A token already saved in "share_pref" skips the form at start. The password flow
 * validates both fields, shows a progress dialog, posts the credentials and, when a reply comes
 * back, saves the token and the username. The SSO flow only sets from_login when the SSO activity
 * reports success. Back has to be pressed twice within two seconds to close the screen.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonSerializer;

import java.util.HashMap;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.model.User;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class LoginActivity extends AppCompatActivity {

    EditText etUserName;
    EditText etPassword;
    Button btSubmit;
    ProgressDialog progressBar;
    TextView tvSsoLink;
    /**
     * Request code that onActivityResult matches to recognise the SSO screen's result.
     */
    private static final int SSO_LOGIN_REQUEST = 777;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etUserName = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        btSubmit = findViewById(R.id.bt_submit);
        tvSsoLink = findViewById(R.id.tv_sso_login);

        progressBar = new ProgressDialog(this);
        progressBar.setMessage("Logging you in ");

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndLogin();
            }
        });

        tvSsoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this,SSOLoginActivity.class);
                startActivityForResult(i,SSO_LOGIN_REQUEST);
            }
        });

        String token = getSharedPreferences("share_pref", MODE_PRIVATE).getString("user_token", "");

        // Checked after the listeners are set; a non-empty token finishes this screen before the
        // form can be used.
        if (!token.isEmpty()) {
            navigateToNextActivity();
        }

    }

    private void navigateToNextActivity() {
        Intent i = new Intent(this, ConfigActivity.class);
        startActivity(i);
        finish();
    }

    private void validateAndLogin() {

        // Each empty field gets an inline error and stops the login, with the username checked
        // first; a value of only spaces passes this check.
        if (etUserName.getText().toString().isEmpty()) {
            etUserName.setError("Enter Username");
            return;
        }

        if (etPassword.getText().toString().isEmpty()) {
            etPassword.setError("Enter Password");
            return;
        }

        final String username = etUserName.getText().toString();
        String password = etPassword.getText().toString();
        // The dialog is dismissed on every callback path of performLogin.
        progressBar.show();
        performLogin(username, password);

    }

    private void performLogin(final String username, String password) {
        SimpleHttpAgent simpleHttpAgent = new SimpleHttpAgent<User>(this, UrlConstant.LOGIN_URL, new ResponseListener<User>() {
            @Override
            public void response(User responseObject) {
                // A null body is treated as a failed login.
                if (responseObject != null) {
                    storeAndMoveToMainList(responseObject);
                } else {
                    progressBar.dismiss();
                    errorInLogin(0, "");
                    return;
                }
                // Runs after storeAndMoveToMainList has already called finish, which does not stop
                // this callback, so the trimmed username is still saved.
                SharedPreferences sp = getSharedPreferences("share_pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("user_name", username.trim());
                editor.apply();
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorMessage) {
                progressBar.dismiss();
                errorInLogin(errorCode, errorMessage);
            }
        }, User.class);

        // Posts the credentials as the request body with an empty serializer map.
        simpleHttpAgent.post(new User().setPassword(password).setUserName(username), new HashMap<String, JsonSerializer>());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the SSO request is handled; on success from_login is set and ConfigActivity opens,
        // while any other result shows a failure toast and keeps the form.
        if(requestCode == SSO_LOGIN_REQUEST) {
            if (resultCode == RESULT_OK) {
                SharedPreferences sp = getSharedPreferences("share_pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("from_login", true).apply();

                Toast.makeText(this,"Login Success",Toast.LENGTH_SHORT).show();
                navigateToNextActivity();
            }else{
                Toast.makeText(this,"Login Failed",Toast.LENGTH_SHORT).show();
            }

        }


    }

    /**
     * Saves the token that lets the next start skip the form and marks from_login, then hides the
     * progress dialog and moves on.
     */
    private void storeAndMoveToMainList(User responseObject) {
        SharedPreferences sp = getSharedPreferences("share_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_token", responseObject.getAuthToken());
        editor.putBoolean("from_login", true).apply();
        progressBar.dismiss();

        Toast.makeText(this,"Login Success",Toast.LENGTH_SHORT).show();
        navigateToNextActivity();
    }

    /**
     * Every failure shows the same toast; the code and the message are not displayed.
     */
    private void errorInLogin(int errorCode, String errorMessage) {
        Toast.makeText(this,"Login error",Toast.LENGTH_SHORT).show();
    }

    /**
     * True for two seconds after the first Back press.
     */
    private Boolean exit = false;

    @Override
    public void onBackPressed() {
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // Example: Back at 0 s shows the toast and Back at 1.5 s finishes; if the second press
            // comes at 2.5 s instead, it shows the toast again because the flag was reset at 2 s.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 2 * 1000);

        }

    }

}
