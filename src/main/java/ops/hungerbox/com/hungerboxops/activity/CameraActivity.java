/*
 * Marks a roster's attendance from a front-camera photo and the device's location. On each resume
 * it either asks the server whether this roster already has an attendance, moving on to
 * HardwareHealthActivity if so, or goes straight to the location check and the camera. A location
 * callback and the camera result each set one of two readiness flags, and Submit only does its
 * work once both are true. Submitting first uploads the photo through ImageUploadTask; its
 * callback, handleImageComplete, then posts the attendance with the returned image URL, the
 * coordinates and the roster ids. Shared preferences under "share_pref" carry state between
 * screens, such as the multiple-attendance flag, the in-time and whether attendance is already
 * marked.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.checklist.activity.ImageUploadResponseHandler;
import ops.hungerbox.com.hungerboxops.fragment.ExitFragment;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.fragment.LocationDialog;
import ops.hungerbox.com.hungerboxops.model.Attendance;
import ops.hungerbox.com.hungerboxops.model.AttendancesResponse;
import ops.hungerbox.com.hungerboxops.model.Roster;
import ops.hungerbox.com.hungerboxops.model.RostersResponse;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ImageParamModel;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.service.AlarmService;
import ops.hungerbox.com.hungerboxops.service.LocationService;
import ops.hungerbox.com.hungerboxops.tasks.ImageUploadTask;
import ops.hungerbox.com.hungerboxops.util.AppUtil;
import ops.hungerbox.com.hungerboxops.util.ImageUtil;

/**
 * Implements ImageUploadResponseHandler so the upload task started in uploadImageToServer can
 * report back through handleImageComplete.
 */
public class CameraActivity extends AppCompatActivity implements ImageUploadResponseHandler {
    private static final String TAG = CameraActivity.class.getSimpleName();
    /**
     * Request code for the camera intent; onActivityResult routes it to ImageDataHandleTask, which
     * checks it again.
     */
    private static final int PICK_FROM_CAMERA = 101;
    /**
     * Request code for the Play services location dialog shown from showSettingDialog;
     * onActivityResult only logs its outcome.
     */
    private static final int LOCATION_SETTING = 102;
    ImageView ivPostPhoto;

    Button btRetakePhoto, btSubmit, btLocationUpdate;
    /**
     * imageReady is set once a photo is shown in the preview, and locationReady once the first
     * location fix arrives; startAttendance submits only when both hold.
     */
    boolean imageReady, locationReady;

    /**
     * Path of the photo file that will be uploaded; createImageFile sets it when the camera is
     * launched and uploadImageToImageView sets it again to the path actually displayed.
     */
    String mCurrentPhotoPath;

    Roster roster;

    double userLatitude, userLongitude;
    /**
     * Starts as the intent's "image_url" extra and is replaced by the uploaded image's URL before
     * the attendance post.
     */
    String imageUrl;
    /**
     * Set once a camera result arrives, so resumes after that skip the server attendance check
     * instead of repeating it.
     */
    private boolean flagNotCallAttendance = false;
    TextView tvLocationUpdateSuccess, tvCafeteria;
    ProgressBar pbLoad;
    /**
     * File handed to the camera as its output; reset to null before each capture and read later by
     * ImageDataHandleTask.
     */
    File cameraPicDest;
    protected ExitFragment exitFragment;
    /**
     * Read from preferences in onCreate; when true, onResume skips the server check and goes
     * straight to the location check and camera.
     */
    boolean allowMultipleAttendance = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ivPostPhoto = findViewById(R.id.iv_post_photo);
        btRetakePhoto = findViewById(R.id.bt_retake_picture);
        btSubmit = findViewById(R.id.bt_submit);
        tvLocationUpdateSuccess = findViewById(R.id.tv_location_success);
        tvCafeteria=findViewById(R.id.tv_cafetria);
        btLocationUpdate = findViewById(R.id.bt_location_retry);

        pbLoad = findViewById(R.id.pb_load);

        pbLoad.setVisibility(View.GONE);
        tvLocationUpdateSuccess.setVisibility(View.VISIBLE);

        // The roster extra must be present: the preference writes below dereference it at once.
        roster = (Roster) getIntent().getSerializableExtra("roster");
        imageUrl = getIntent().getStringExtra("image_url");

        // Stores the roster's location id and start time for other screens, and reads the
        // multiple-attendance flag through the same preferences object.
        SharedPreferences sharedpreferences = getSharedPreferences("share_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong("locationId", roster.getLocationId());
        editor.putLong("START_TIME_SEC", roster.getStartTime());
        allowMultipleAttendance = sharedpreferences.getBoolean("allow_multiple_attendance",false);
        editor.apply();

        btRetakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureImage();
            }
        });

        // Both flags are false on a fresh create, so Submit starts hidden; uploadImageToImageView,
        // onResume or the image task reveals it later.
        if (imageReady && locationReady) {
            btSubmit.setVisibility(View.VISIBLE);
        } else {
            btSubmit.setVisibility(View.GONE);
        }

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAttendance();
            }
        });

        // Retry sends the user to the system location settings when location is off, otherwise
        // goes on to the camera.
        btLocationUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvLocationUpdateSuccess.setText(R.string.updating_location);
                checkLocationSettingPage();
            }
        });
        updateCafeteriaText();
        setTitle("Mark Attendance");
    }

    private void updateCafeteriaText() {

        SharedPreferences sharedpreferences = getSharedPreferences("share_pref",
                Context.MODE_PRIVATE);

        // Falls back to a fixed default name when no location name has been saved.
        String optedCafeteria = sharedpreferences.getString("locationName",
                "India T, BLR");
        tvCafeteria.setText("Location :  " + optedCafeteria);

    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.e("OnResume", "OnResume Called");
        if (imageReady && locationReady) {
            btSubmit.setVisibility(View.VISIBLE);
        }

        // onResume also runs when the camera or a settings screen returns. The multiple-attendance
        // path clears its own flag inside checkLocationSetting once location is on, so it leads to
        // the camera only once. The server check is suppressed by flagNotCallAttendance after a
        // photo result.
        if (allowMultipleAttendance){
            checkLocationSetting();
        }else if (!flagNotCallAttendance)
            checkAttendanceForToday();

        // A new LocationService is set up on every resume.
        startLocationChange();
    }

    /**
     * Takes only the first fix: the callback records latitude and longitude, sets locationReady,
     * shows the success text and then calls destroyLocationUpdater on the same service instance.
     */
    private void startLocationChange() {
        final LocationService locationService = new LocationService();
        locationService.setupLocationManager(this);
        locationService.setLocationCallbackListener(new LocationService.LocationCallback() {
            @Override
            public void onLocationReceived(double latitude, double longitude) {
                userLatitude = latitude;
                userLongitude = longitude;
                locationReady = true;
                tvLocationUpdateSuccess.setVisibility(View.VISIBLE);
                tvLocationUpdateSuccess.setText(R.string.location_update_success);
                locationService.destroyLocationUpdater();
            }
        });
        locationService.startLocationServiceForLocation(this);
    }
    /**
     * Opens a camera app whose output is redirected to a file exposed through a FileProvider; the
     * result comes back to onActivityResult under PICK_FROM_CAMERA.
     */
    public void captureImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Asks for the front lens, with the extra name chosen by platform level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            takePictureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        } else {
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }

        // Cleared first, so a failed file creation leaves it null and no camera is started.
        cameraPicDest = null;
        try {
            cameraPicDest = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File..
        }

        // If the file could not be created, nothing is launched and the user sees no message.
        if (cameraPicDest != null) {
            Uri photoURI =
                    FileProvider.getUriForFile(this, "ops.hungerbox.com.fileprovider", cameraPicDest);
            // Every activity that can handle the capture intent gets read and write access to the
            // URI, because whichever camera app is chosen must write the photo into it.
            List<ResolveInfo> resInfoList =
                    this.getPackageManager()
                            .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                CameraActivity.this.grantUriPermission(
                        packageName, photoURI,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, PICK_FROM_CAMERA);
        }
    }

    /**
     * Always uses the same file name in the app's external pictures folder, so each capture
     * overwrites the previous photo and every call returns the same path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, "Attendence image.jpg");

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Decodes a downsampled bitmap and rotates it by the EXIF orientation so the preview is
     * upright; for example, ORIENTATION_ROTATE_270 turns it by 270 degrees, while flips and
     * undefined values leave it as decoded. It then marks the image as ready.
     */
    private void uploadImageToImageView(String path) throws IOException {
        Bitmap originalBMP =
                ImageUtil.decodeSampledBitmapFromResource(
                        path, 256, 0);
        ExifInterface ei = new ExifInterface(path);
        int orientation =
                ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        Bitmap mbitmap = null;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        mbitmap = rotateImage(originalBMP, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        mbitmap = rotateImage(originalBMP, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        mbitmap = rotateImage(originalBMP, 270);
                        break;
                    default:
                        mbitmap = originalBMP;
        }

        ivPostPhoto.setImageBitmap(mbitmap);
        // The path that is shown becomes the path that is uploaded on submit.
        mCurrentPhotoPath = path;
        imageReady = true;
        // Submit appears here only if a location fix has already come in.
        if (locationReady) {
            btSubmit.setVisibility(View.VISIBLE);
        }
    }

    /*
    This is an method to check if all the data is available to push attendance.
     */

    private void startAttendance() {
        // The device id comes from AppUtil.macAddress; handleImageComplete fetches it again when
        // it posts the attendance.
        if (imageReady && locationReady) {
            String deviceId = AppUtil.macAddress(getApplicationContext());
            submitAttendance(deviceId);
        } else {
            // A missing photo is reported first; a missing location also starts the Play services
            // location-settings check.
            if (!imageReady) {
                Toast.makeText(this, "Please click your picture", Toast.LENGTH_SHORT).show();
            } else if (!locationReady) {
                Toast.makeText(this, "Please Wait...Loading your location", Toast.LENGTH_SHORT).show();
                showSettingDialog();
            } else {
                Toast.makeText(this, "Try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides Submit and shows the spinner while the upload and the later attendance post run.
     */
    private void submitAttendance(String deviceId) {
        btSubmit.setVisibility(View.GONE);
        pbLoad.setVisibility(View.VISIBLE);
        uploadImageToServer(deviceId);
    }


    /**
     * Builds the upload request from the current photo path and an empty insertion-ordered field
     * map, then starts ImageUploadTask, which reports through handleImageComplete.
     */
    private void uploadImageToServer(String deviceId) {
        ImageParamModel imageParamModel = new ImageParamModel();
        String imageUploadUrl = UrlConstant.BASE_URL + "api/users/uploadImageToS3";
        imageParamModel.setUrl(imageUploadUrl);
        imageParamModel.setFilePath(mCurrentPhotoPath);
        imageParamModel.setAwsFields(new LinkedHashMap<>());
        ImageUploadTask imageUploadTask = new ImageUploadTask(this, imageParamModel);
        imageUploadTask.execute();
    }

    /**
     * Returns a new filtered bitmap rotated by angle degrees; for 90 or 270 the width and height
     * swap, so a 256×192 image becomes 192×256.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(
                source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Posts the attendance built from the uploaded image URL, the first location fix and the
     * roster's ids, and parses the reply as a RostersResponse.
     */
    private void submitAttendanceToServer(final String deviceId) {

        final Attendance attendance = new Attendance();
        attendance.setDeviceId(deviceId);
        attendance.setImageUrl(imageUrl);
        attendance.setLatitude(userLatitude);
        attendance.setLongitude(userLongitude);
        attendance.setLocationId(roster.getLocationId());

        attendance.setRosterId(roster.getRosterId());
        attendance.setLocationId(roster.getLocationId());

        btSubmit.setVisibility(View.GONE);
        String url = UrlConstant.ATTENDANCE_URL;
        new SimpleHttpAgent<>(
                getApplicationContext(),
                url,
                new ResponseListener<RostersResponse>() {
                    @Override
                    public void response(RostersResponse response) {
                        pbLoad.setVisibility(View.GONE);
                        Log.e("alex", response.toString());
                        // On success the in-time is stored in epoch seconds, so 1,700,000,000,123
                        // ms becomes 1,700,000,000. The device id, roster id and marked flag are
                        // stored with it.
                        SharedPreferences sharedpreferences =
                                getSharedPreferences("share_pref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putLong("in_time", Calendar.getInstance().getTimeInMillis() / 1000L);
                        editor.putString("device_id", attendance.getDeviceId());
                        editor.putLong("roster_id", attendance.getRosterId());
                        editor.putBoolean("attendance_already_marked", true);
                        editor.apply();
                        btSubmit.setVisibility(View.VISIBLE);
                        // Start the alarm service if it is not already running
                        if (!AppUtil.isMyServiceRunning(AlarmService.class, getApplicationContext())) {
                            Intent intent = new Intent(getApplicationContext(), AlarmService.class);
                            getApplicationContext().startService(intent);
                            Log.e(TAG, "Service Started");
                        }
                        showAttendanceSuccessAndNavigate();
                    }
                },
                new ContextErrorListener() {
                    @Override
                    public void handleError(int error, String message) {
                        btSubmit.setVisibility(View.VISIBLE);
                        // Only timeouts and lost connections show a toast; for any other error the
                        // message is only logged. In both cases Submit reappears so the user can
                        // try again.
                        if (error == TIMED_OUT || error == NO_NET_CONNECTION) {
                            Toast.makeText(getApplicationContext(), "No Internet, please try again", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        pbLoad.setVisibility(View.GONE);
                        Log.e(TAG, message);
                    }
                },
                RostersResponse.class)
                .post(attendance, new HashMap<String, JsonSerializer>());
    }

    private void showAttendanceSuccessAndNavigate() {
        showAttendanceSuccessAndNavigate("Your attendance has been marked successfully");
    }

    /**
     * The popup can't be cancelled, so its OK button is the only way on from it, and OK leads to
     * HardwareHealthActivity.
     */
    private void showAttendanceSuccessAndNavigate(String attendanceMarkSuccess) {
        GenericPopUpFragment genericPopUpFragment =
                GenericPopUpFragment.newInstance(
                        attendanceMarkSuccess,
                        "OK",
                        true,
                        new GenericPopUpFragment.OnFragmentInteractionListener() {
                            @Override
                            public void onPositiveInteraction() {
                                navigateToNextActivity();
                            }

                            @Override
                            public void onNegativeInteraction() {
                            }
                        });
        genericPopUpFragment.setCancelable(false);
        // commitAllowingStateLoss lets the popup be added even if the response arrives after the
        // activity has saved its state.
        getSupportFragmentManager()
                .beginTransaction()
                .add(genericPopUpFragment, "success")
                .commitAllowingStateLoss();
    }

    /**
     * finish takes this screen off the stack, so Back from the next screen does not return here.
     */
    private void navigateToNextActivity() {
        startActivity(new Intent(this, HardwareHealthActivity.class));
        finish();
    }

/**
 * With location off, asks for it through the Play services dialog. With location on, clears the
 * multiple-attendance flag in preferences and in memory, so later resumes use the server check,
 * and opens the camera if no photo is ready yet.
 */
private void checkLocationSetting() {
        if (!LocationService.isLocationEnabled(getApplicationContext())) {
            showSettingDialog();
        } else {
            SharedPreferences sharedpreferences =
                    getSharedPreferences("share_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("allow_multiple_attendance", false);
            editor.apply();
            allowMultipleAttendance = false;

            if (!imageReady) captureImage();
        }
    }

    /**
     * Works like checkLocationSetting, except that when location is off it opens the system
     * location settings screen. That screen's result comes back under request code 1, which
     * onActivityResult handles only by showing Retake.
     */
    private void checkLocationSettingPage() {
        if (!LocationService.isLocationEnabled(getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 1);
        } else {
            SharedPreferences sharedpreferences =
                    getSharedPreferences("share_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("allow_multiple_attendance", false);
            editor.apply();
            allowMultipleAttendance = false;

            if (!imageReady) captureImage();
        }
    }

    /**
     * Every returning activity, cancelled or not, makes Retake visible.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        btRetakePhoto.setVisibility(View.VISIBLE);

        if (requestCode == PICK_FROM_CAMERA) {
            // Skip the attendance check on the next resume while the captured image is handled
            flagNotCallAttendance = true;

            // The file path is resolved on the thread pool; the preview is updated in
            // onPostExecute on the main thread.
            new ImageDataHandleTask(requestCode,resultCode,data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (requestCode == LOCATION_SETTING) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // All required changes were successfully made
                    Log.e("Settings", "Result OK");
                    break;
                case Activity.RESULT_CANCELED:
                    // The user was asked to change settings, but chose not to
                    Log.e("Settings", "Result Cancel");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Back does not close the screen: it asks for confirmation, and "yes" calls finishAffinity,
     * which finishes this activity and those below it in the task with the same affinity.
     */
    @Override
    public void onBackPressed() {
        showBackPressedMessage();
    }

    /**
     * Whenever the upload returns a non-null URL, the attendance is posted, whatever success says.
     * A null URL offers a retry, which runs startAttendance and uploads the same photo again.
     */
    @Override
    public void handleImageComplete(boolean success, String imageUrl) {
        if (imageUrl != null) {
            this.imageUrl = imageUrl;
            submitAttendanceToServer(AppUtil.macAddress(getApplicationContext()));
        } else {
            showPopUpForRetry("Image Upload Failed Please Re-try");
        }
    }

    /**
     * Asks the server for this roster's attendance records. A null or empty reply, or a first
     * record whose time is not positive, counts as not marked and leads to the location check and
     * the camera. Otherwise the first record is stored and the screen moves on.
     */
    private void checkAttendanceForToday() {
        pbLoad.setVisibility(View.VISIBLE);
        // Submit stays disabled until the server answers, and both callbacks enable it again.
        btSubmit.setEnabled(false);
        String url =
                UrlConstant.ATTENDANCE_URL
                        + "?roster_id="
                        + roster.getRosterId();

        new SimpleHttpAgent<>(
                getApplicationContext(),
                url,
                new ResponseListener<AttendancesResponse>() {
                    @Override
                    public void response(AttendancesResponse response) {
                        pbLoad.setVisibility(View.GONE);
                        btSubmit.setEnabled(true);

                        // Only the first record is looked at; for example, an attendance time of 0
                        // there means not yet marked.
                        if (response == null
                                || response.getAttendances().isEmpty()
                                || response.getAttendances().get(0).getAttendanceTime() <= 0) {
                            checkLocationSetting();
                        } else {
                            Attendance attendance = response.getAttendances().get(0);
                            SharedPreferences sharedpreferences =
                                    getSharedPreferences("share_pref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putLong("in_time", attendance.getAttendanceTime());
                            editor.putString("device_id", attendance.getDeviceId());
                            editor.putLong("roster_id", attendance.getRosterId());
                            editor.putString("user_name", attendance.getUsername().trim());
                            editor.putBoolean("attendance_already_marked", true);
                            // The alarm service starts only when the user came from login and the
                            // roster has a mark-in without a mark-out. from_login is cleared only
                            // when the service is started here.
                            if (sharedpreferences.getBoolean("from_login", false)
                                    && roster.getMarkIn() == 1
                                    && roster.getMarkOut() == 0) {
                                // Start the alarm service if it is not already running
                                if (!AppUtil.isMyServiceRunning(AlarmService.class, getApplicationContext())) {
                                    Intent intent = new Intent(getApplicationContext(), AlarmService.class);
                                    getApplicationContext().startService(intent);
                                    editor.putBoolean("from_login", false);
                                    Log.d(TAG, "Service Started");
                                }
                            }
                            // apply comes after the alarm block, so the from_login change is saved
                            // together with the other values.
                            editor.apply();
                            navigateToNextActivity();
                        }
                    }
                },
                new ContextErrorListener() {
                    @Override
                    public void handleError(int error, String message) {
                        pbLoad.setVisibility(View.GONE);
                        btSubmit.setEnabled(true);
                        // Both branches open a popup in which Retry runs this check again and
                        // Cancel closes the screen.
                        if (error == NO_NET_CONNECTION || error == TIMED_OUT) {
                            showError("Please check your internet connection");
                        } else {
                            showError("Some Error Occurred");
                        }
                    }
                },
                AttendancesResponse.class)
                .get();
    }

    /**
     * Does nothing when the roster is null or already has a location id; only an id of 0 goes on
     * to askLocationAndProceed.
     */
    private void checkLocationAndProceed() {
        if (roster == null) {
            return;
        }

        if (roster.getLocationId() == 0) {
            askLocationAndProceed();
        }
    }

    /**
     * For a roster without a location, lets the user pick one in LocationDialog and then opens the
     * camera. The chosen id is set only on the in-memory roster. Cancelling only shows a toast,
     * and a roster that already has a location goes straight to the camera.
     */
    private void askLocationAndProceed() {
        if (roster.getLocationId() == 0) {
            LocationDialog dialog = LocationDialog.newInstance(roster.getCompanyId(), new LocationDialog.OnLocationChangeListener() {
                @Override
                public void onLocationChanged(long locationId, String locationName) {
                    roster.setLocationId(locationId);
                    captureImage();

                }

                @Override
                public void onLocationCancel() {
                    Toast.makeText(getApplicationContext(), "cannot do anything", Toast.LENGTH_SHORT).show();

                }
            });
            getSupportFragmentManager().beginTransaction()
                    .add(dialog, "location_dialog")
                    .commitAllowingStateLoss();
        } else {
            captureImage();
        }
    }

    /**
     * The dialog is kept in a field so the "no" handler can dismiss it; unlike the other popups,
     * this one can be cancelled.
     */
    protected void showBackPressedMessage() {
        exitFragment = ExitFragment.newInstance("Do you want to exit?", "yes", "no", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFragment.dismiss();
            }
        });



        exitFragment.setCancelable(true);

        getSupportFragmentManager().beginTransaction()
                .add(exitFragment, "exit")
                .commitAllowingStateLoss();

    }

    /**
     * Error popup for the attendance check: Retry calls checkAttendanceForToday again, and Cancel
     * finishes the screen.
     */
    public void showError(String message) {
        GenericPopUpFragment fragment = GenericPopUpFragment.newInstance(message, "Retry", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                checkAttendanceForToday();

            }

            @Override
            public void onNegativeInteraction() {
                finish();
            }
        });
        fragment.setCancelable(false);

        getSupportFragmentManager().beginTransaction()
                .add(fragment, "success")
                .commitAllowingStateLoss();
    }

    /**
     * Retry popup for a failed upload: Retry reruns startAttendance, which uploads again only
     * while both readiness flags still hold.
     */
    public void showPopUpForRetry(String retryMessage){
        GenericPopUpFragment fragment = GenericPopUpFragment.newInstance(retryMessage, "Retry", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                startAttendance();
            }

            @Override
            public void onNegativeInteraction() {
                finish();
            }
        });
        fragment.setCancelable(false);

        getSupportFragmentManager().beginTransaction()
                .add(fragment, "success")
                .commitAllowingStateLoss();
    }



    /**
     * Asks Play services whether the settings allow high-accuracy location with a 5000 ms interval
     * and a 1000 ms fastest interval. When the answer needs a resolution, the system dialog is
     * shown and its result returns as LOCATION_SETTING; other failure codes and a successful check
     * lead to nothing further.
     */
    private void showSettingDialog() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);//Setting priority of Location request to high accuracy
        locationRequest.setInterval(5 * 1000);
        locationRequest.setFastestInterval(1 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        // This client is connected only for the length of the check.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        // The check runs asynchronously; the listener runs once it completes.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                // The client is needed only until the check is answered.
                googleApiClient.disconnect();
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied. The client can initialize location
                    // requests here.
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult(
                                        CameraActivity.this,
                                        LOCATION_SETTING);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                                e.printStackTrace();
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Task to handle post image picking operation.
     * */
    class ImageDataHandleTask extends AsyncTask<Void,Void, String> {

        /**
         * Copies of the activity result; the only construction, in onActivityResult, passes
         * PICK_FROM_CAMERA as requestCode.
         */
        int resultCode;
        int requestCode;
        Intent data;

        public ImageDataHandleTask(int requestCode,int resultCode, Intent data){
            this.resultCode = resultCode;
            this.requestCode = requestCode;
            this.data = data;
        }

        /**
         * After RESULT_OK, returns the captured file's path. If cameraPicDest is null, as in a
         * recreated activity whose fields start empty, the path is rebuilt with createImageFile,
         * which always gives the same file name. A cancelled capture returns null.
         */
        @Override
        protected String doInBackground(Void... voids) {

            if (requestCode == PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
                if (cameraPicDest != null) {
                // Get File from cameraPicDest: no bitmap here
                    return cameraPicDest.getAbsolutePath();
                } else {
                    try {
                        File file = createImageFile();
                        return file.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (data != null && requestCode == PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
                if (cameraPicDest != null) {
                    // Get File from cameraPicDest: no bitmap here
                    return cameraPicDest.getAbsolutePath();
                } else {
                    // If you want bitmap, get it from data intent
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap imageBitmap = (Bitmap) extras.get("data");
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String pathImage) {
            super.onPostExecute(pathImage);
            if(pathImage!=null){
                try {
                    uploadImageToImageView(pathImage);
                    btSubmit.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(getApplicationContext(), "No image selected", Toast.LENGTH_LONG).show();
            }
        }
    }
}
