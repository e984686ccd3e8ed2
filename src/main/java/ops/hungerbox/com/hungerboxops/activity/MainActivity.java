/*
 * Startup screen that first makes sure storage, camera and fine-location permissions are held,
 * then downloads the server Config, stores it through DbHandler and decides where to go next. A
 * config whose last supported version is too high gets a blocking update dialog. Otherwise the
 * user is sent to LoginActivity or ConfigActivity, depending on whether a "user_token" is saved.
 * Permission denials loop back through a new request, or through the system app-settings page and
 * onActivityResult. Fetch failures show a Retry/Cancel popup whose Retry calls getConfigFromServer
 * again.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.config.Config;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.fragment.VersionFragment;
import ops.hungerbox.com.hungerboxops.model.RostersResponse;
import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class MainActivity extends AppCompatActivity {

    /**
     * Also the request code of the permission request. The two results come through separate
     * callbacks, so sharing the value does not clash.
     */
    public static final int SETTING_REQUEST_CODE = 101;
    /**
     * Shown while the config request is in flight and hidden again in both the response and error
     * callbacks.
     */
    ProgressBar pbLoad;
    VersionFragment versionFragment;
    /**
     * True only between onResume and onPause.
     */
    boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences("share_pref", MODE_PRIVATE);
        setContentView(R.layout.activity_main);
        pbLoad = findViewById(R.id.pb_load);
        // A long press on the progress bar opens ManualUrlActivity to point the app at another server.
        pbLoad.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new ManualUrlRunnable(MainActivity.this).run();
                return true;
            }
        });
        // If all three permissions are already held, requestPermission starts the config fetch at
        // once. The connectivity check that follows only shows a toast and never stops that fetch.
        requestPermission();
        haveNetworkConnection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    /**
     * Sends a GET to CONFIG_GET and parses the body into Config. A null body and any error both
     * end in the retry popup. The progress bar is hidden on every path.
     */
    private void getConfigFromServer() {
        pbLoad.setVisibility(View.VISIBLE);
        String url = UrlConstant.CONFIG_GET;
        new SimpleHttpAgent<>(getApplicationContext(), url,
                new ResponseListener<Config>() {
                    @Override
                    public void response(Config config) {
                        if (config == null) {
                            showError("Some Error Occurred.Please Retry");
                        } else {
                            setConfigAndCheckForVersion(config);
                        }
                        MainActivity.this.pbLoad.setVisibility(View.GONE);

                    }
                },
                new ContextErrorListener() {
                    @Override
                    public void handleError(int statusCode, String message) {
                        // Only NO_NET_CONNECTION and TIMED_OUT get the connectivity message; every
                        // other status code gets the generic one.
                        switch (statusCode) {
                            case NO_NET_CONNECTION:
                            case TIMED_OUT:
                                showError("Please check your internet connection");
                                break;
                            default:
                                showError("Some Error Occurred.Please Retry");
                        }
                        pbLoad.setVisibility(View.GONE);
                    }
                }, Config.class).get();
    }

    /**
     * Starts DbHandler on first use so that the config can be stored through it before the version
     * check.
     */
    private void setConfigAndCheckForVersion(Config config) {
        if (!DbHandler.isStarted()) {
            DbHandler.start(getApplicationContext());
        }

        DbHandler.getDbHandler(getApplicationContext()).setConfig(config);
        // Versions newer than this build require an update before continuing
        if (config.getVendor_last_supported_version() <= 40) {
            navigateToNextActivity();
        } else {
            checkAndShowDialog(config.getVendorUpdateLink());
        }
    }

    /**
     * The dialog cannot be dismissed, so an outdated build stays on this screen.
     * commitAllowingStateLoss avoids the exception a plain commit throws when the network callback
     * arrives after the activity state was saved.
     */
    private void checkAndShowDialog(String vendorUpdateLink) {
        FragmentManager fm = getSupportFragmentManager();
        versionFragment = VersionFragment.newInstance(vendorUpdateLink);
        versionFragment.setCancelable(false);
        fm.beginTransaction().add(versionFragment, "version").commitAllowingStateLoss();
    }

    private void updateRosters(RostersResponse response) {
        navigateToNextActivity();
    }

    /**
     * If even one of the three permissions is missing, all three are requested together. The
     * answer arrives in onRequestPermissionsResult.
     */
    void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission
                            .ACCESS_FINE_LOCATION}, SETTING_REQUEST_CODE);
        } else {
            getConfigFromServer();
        }
    }

    /**
     * An empty or absent "user_token" leads to login; any saved token leads to ConfigActivity.
     * finish() removes this screen, so back does not return to it.
     */
    private void navigateToNextActivity() {
        Intent intent;
        SharedPreferences sharedPreferences = getSharedPreferences("share_pref", MODE_PRIVATE);
        if (sharedPreferences.getString("user_token", "").isEmpty()) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            haveNetworkConnection();
            intent = new Intent(this, ConfigActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case SETTING_REQUEST_CODE: {
                // ORs every result together, so one denial is enough. An empty result array, as
                // happens when the request is interrupted, leaves this false and the fetch goes
                // ahead.
                boolean anyDenied = false;
                for (int i = 0; i < grantResults.length; i++) {
                    anyDenied |= grantResults[i] != PackageManager.PERMISSION_GRANTED;
                }
                if (!anyDenied) {
                    getConfigFromServer();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // Reached after a denial when none of the three permissions would show a
                    // rationale. A repeated request may then show no prompt at all, so the user is
                    // offered the app settings page instead.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("You have to give all permission to continue");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startAppSettingsConfigActivity();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    // Only Ok (go to settings) or No (close the app screen) can dismiss it.
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                } else {
                    // A rationale is still possible, so the permissions are asked for again. This
                    // repeats until they are granted or no longer promptable.
                    requestPermission();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens this app's system details page. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out
     * of the back stack and recents. Coming back lands in onActivityResult under
     * SETTING_REQUEST_CODE.
     */
    private void startAppSettingsConfigActivity() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(i, SETTING_REQUEST_CODE);
    }

    /**
     * Shows a long toast when there is no active network. The result is not returned, so callers
     * carry on either way.
     */
    private void haveNetworkConnection() {
        Context context = getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                isConnected = true;
            }
        } else {
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back is ignored here. The screen is left only through navigation or a dialog's Cancel/No.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The popup cannot be cancelled. Retry runs the whole config fetch again; Cancel closes the
     * activity.
     */
    public void showError(String msg) {
        GenericPopUpFragment fragment = GenericPopUpFragment.newInstance(msg, "Retry", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                getConfigFromServer();
            }

            @Override
            public void onNegativeInteraction() {
                finish();
            }
        });
        fragment.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(fragment, "success").commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SETTING_REQUEST_CODE:
                // Coming back from app settings re-checks permissions. If they are now granted,
                // this starts the config fetch.
                requestPermission();
                break;
        }
    }
}
