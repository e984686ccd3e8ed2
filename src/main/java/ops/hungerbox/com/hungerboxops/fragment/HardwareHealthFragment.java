/*
 * Shows one site's health dashboard for the current shift and lets the user mark out of
 * attendance. On view creation it reads shift times, roster and device data from the "share_pref"
 * preferences and shows an on-time, early or late badge. It then fetches the company's health data
 * and keeps only the entry for this fragment's locationId. Each resume asks the server whether the
 * roster is already marked out and, if so, opens ConfigActivity. Marking out runs
 * checkLocationSetting, a confirmation popup, a location fix and then sendLocationToServer, with
 * the progressBar field shared across these steps. Connectivity failures go to showError, whose
 * Retry repeats the health and mark-out checks.
 */
package ops.hungerbox.com.hungerboxops.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.JsonSerializer;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.activity.ConfigActivity;
import ops.hungerbox.com.hungerboxops.model.Attendance;
import ops.hungerbox.com.hungerboxops.model.LocationHealth;
import ops.hungerbox.com.hungerboxops.model.LocationHealthResponse;
import ops.hungerbox.com.hungerboxops.model.LocationMarkOut;
import ops.hungerbox.com.hungerboxops.model.RostersResponse;
import ops.hungerbox.com.hungerboxops.model.callback.HealthStatusIdentifiable;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.service.AlarmService;
import ops.hungerbox.com.hungerboxops.service.LocationService;
import ops.hungerbox.com.hungerboxops.util.AppUtil;
import ops.hungerbox.com.hungerboxops.util.DateTimeUtil;

public class HardwareHealthFragment extends Fragment {

    Button btAttendanceOut;
    TextView tvCafeHealth;
    TextView tvVendorHealth;
    TextView tvCafeTabHealth;
    TextView tvInTime;
    TextView tvLocation;
    TextView tvRosterHealth;
    TextView tvAttendanceStatus;
    TextView tvAttendanceOutTime;
    TextView tvCurrentDate;
    private OnFragmentInteractionListener mListener;
    /**
     * Shared by the mark-out steps: startLocationChange shows one dialog and the location callback
     * dismisses it, then sendLocationToServer replaces it with a new one that its response or
     * error handler dismisses.
     */
    private ProgressDialog progressBar;
    /**
     * inTime, startTime and endTime share one unit, seconds: endTime * 1000 is compared with the
     * clock in milliseconds, and differences are scaled by 1000 before timeInHourAndMin. Each is 0
     * when its preference is absent.
     */
    long inTime;
    long startTime;
    long endTime;
    String locationName;
    /**
     * Read in onViewCreated with a default of 1 and appended to the hardware health URL.
     */
    long companyId;
    long locationId;
    /**
     * Read from prefs with a default of 0, then sent both in the mark-out record and as the
     * roster_id query of the mark-out check.
     */
    long rosterId;
    /**
     * Holds the device_id preference, which is sent as the attendance device id.
     */
    String macAddr;
    ImageView ivErrorVendor, ivErrorCafe, ivErrorCafeTab, ivErrorRoster;
    ShimmerFrameLayout shimmerFrameLayout;
    RelativeLayout rlContainer;
    SwipeRefreshLayout pageRefresh;

    private static final int PICK_FROM_CAMERA = 101;
    /**
     * Only onActivityResult checks this request code.
     */
    private static final int LOCATION_SETTING = 102;
    private static final String TAG = "HardwareHealthFragment";

    /**
     * Empty public constructor so the framework can recreate the fragment; its arguments come from
     * newInstance.
     */
    public HardwareHealthFragment() {

    }

    /**
     * locationId goes into the arguments bundle and is read back in onCreate, so an instance the
     * system recreates keeps it.
     */
    public static HardwareHealthFragment newInstance(long locationId) {
        HardwareHealthFragment fragment = new HardwareHealthFragment();
        Bundle args = new Bundle();
        args.putLong("locationId", locationId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set only by newInstance, so instances must be created through it; the bare
        // constructor leaves getArguments() null here.
        locationId = getArguments().getLong("locationId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before onViewCreated, which uses these values at once for the badge and out-time
        // text; missing keys yield empty strings and zeros.
        SharedPreferences prefs = getActivity().getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        locationName = prefs.getString("locationName", "");
        inTime = prefs.getLong("in_time", 0);
        startTime = prefs.getLong("START_TIME_SEC", 0);
        endTime = prefs.getLong("END_TIME_SEC", 0);
        macAddr = prefs.getString("device_id", "");
        rosterId = prefs.getLong("roster_id", 0);
        return inflater.inflate(R.layout.fragment_hardware_health, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvCafeHealth = view.findViewById(R.id.tv_cafe_health);
        tvCafeTabHealth = view.findViewById(R.id.tv_cafe_tab_health);
        tvVendorHealth = view.findViewById(R.id.tv_vendor_health);
        tvRosterHealth = view.findViewById(R.id.tv_roster_health);
        tvInTime = view.findViewById(R.id.tv_in_time);
        tvLocation = view.findViewById(R.id.tv_location);
        tvAttendanceStatus = view.findViewById(R.id.tv_attendance_status);
        tvAttendanceOutTime = view.findViewById(R.id.tv_attendance_out_time);
        tvCurrentDate = view.findViewById(R.id.tv_current_date);
        btAttendanceOut = view.findViewById(R.id.bt_attendance_out);
        pageRefresh = view.findViewById(R.id.page_refresh);
        ivErrorVendor = view.findViewById(R.id.iv_error_vendor);
        ivErrorCafe = view.findViewById(R.id.iv_error_cafe_Score);
        ivErrorCafeTab = view.findViewById(R.id.iv_error_cafe_tab);
        ivErrorRoster = view.findViewById(R.id.iv_error_roster_health);
        shimmerFrameLayout = view.findViewById(R.id.shimmer_view_container);
        rlContainer = view.findViewById(R.id.rl_main_container);
        SharedPreferences sp = getActivity().getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        // Falls back to company 1 when no companyId was stored.
        companyId = sp.getLong("companyId", 1);

        // Equality is tested first, so the <= branch only sees strictly early check-ins. Example:
        // startTime 32400 and inTime 33000 reach the last branch, 1000 * 600 = 600000 ms, shown as
        // Late By 00:10.
        if (inTime == startTime) {
            tvAttendanceStatus.setBackgroundResource(R.drawable.primary_button_back);
            tvAttendanceStatus.setText("On Time");
        } else if (inTime <= startTime) {
            tvAttendanceStatus.setBackgroundResource(R.drawable.primary_button_back);
            tvAttendanceStatus.setText("Early By " + timeInHourAndMin(1000 * (startTime - inTime)));
        } else {
            tvAttendanceStatus.setBackgroundResource(R.drawable.red_button_back);
            tvAttendanceStatus.setText("Late By " + timeInHourAndMin(1000 * (inTime - startTime)));
        }

        // When attendance is not required, the badge is hidden and tvInTime keeps its layout text;
        // the key defaults to 1, so a missing value counts as required.
        if (sp.getInt("attendence_required", 1) == 1) {
            // Keeps only the part of the formatted time before its first comma.
            tvInTime.setText(DateTimeUtil.getTimeStringFor(inTime).split(",")[0]);
        } else {
            tvAttendanceStatus.setVisibility(View.GONE);
        }
        tvLocation.setText(locationName);
        tvAttendanceOutTime.setText("Out Time: " + DateTimeUtil.getTimeStringFor(endTime).split(",")[0]);
        pageRefresh.setEnabled(true);
        // A pull re-runs only the health request, and both of getHardwareHealth's callbacks stop
        // the spinner.
        pageRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageRefresh.setEnabled(true);
                getHardwareHealth();
                pageRefresh.setRefreshing(true);
            }
        });
        pageRefresh.setColorSchemeColors(getResources().getColor(R.color.button_orange));
        try {
            setCurrentDate();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Initial load; the shimmer placeholder stays visible until this request answers.
        getHardwareHealth();

        // Tapping the vendor count opens the POS detail dialog, and tapping the cafe score opens
        // its explanation.
        tvVendorHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleVendorPosClicked();
            }
        });

        // Mark-out starts with the location check because sending needs a fix.
        btAttendanceOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLocationSetting();
            }
        });
        tvCafeHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showScoreMessage();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so a roster the server already reports as
        // marked out sends the user to ConfigActivity each time the screen returns.
        checkForMarkOut();
    }

    /**
     * Shows a fixed explanation popup whose listener callbacks are empty.
     */
    private void showScoreMessage() {
        GenericPopUpFragment popUpFragment = GenericPopUpFragment.newInstance("Your cafe score is determined using :\n1) Active Vendors\n2) Presentees\n3) Active Cafe Tabs", "OK",true, new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {

            }

            @Override
            public void onNegativeInteraction() {

            }
        });
        popUpFragment.setCancelable(true);
        // commitAllowingStateLoss lets the popup be added even after the activity has saved its
        // state, where commit() would throw.
        getActivity().getSupportFragmentManager().beginTransaction().add(popUpFragment, "success").commitAllowingStateLoss();
    }

    private void setCurrentDate() throws ParseException {
        Calendar c = Calendar.getInstance();
        Date currentDate = c.getTime();
        // Uses the device's default locale, so the month name follows the system language.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        String strDate = sdf.format(currentDate);
        tvCurrentDate.setText(strDate);
    }

    private void startLocationChange() {
        String str;
        // endTime is in seconds, so it is scaled to milliseconds before the comparison; a zero
        // endTime always takes the else branch.
        if (Calendar.getInstance().getTimeInMillis() < endTime * 1000) {
            str = "Signing out from this site before time? Please Confirm.";
        } else {
            str = "Signing out from this site? Please Confirm.";
        }
        // CANCEL does nothing, while OK starts the location fix and the mark-out post.
        GenericPopUpFragment popUpFragment = GenericPopUpFragment.newInstance(str, "OK", "CANCEL", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                if (getActivity() != null) {
                    progressBar = new ProgressDialog(getActivity());
                    progressBar.setMessage("Marking You Out....");
                    progressBar.setCanceledOnTouchOutside(false);
                    progressBar.show();
                }
                // Creates a new LocationService for each confirmation and attaches the listener
                // before startLocationServiceForLocation is called.
                final LocationService locationService = new LocationService();
                locationService.setupLocationManager(getContext());
                locationService.setLocationCallbackListener(new LocationService.LocationCallback() {
                    @Override
                    public void onLocationReceived(double latitude, double longitude) {
                        // Closes the waiting dialog here; sendLocationToServer immediately opens
                        // its own.
                        progressBar.dismiss();
                        sendLocationToServer(latitude, longitude);
                        // The callback is removed and the updater destroyed once a fix arrives, so
                        // later updates are not routed to sendLocationToServer through this
                        // listener.
                        locationService.setLocationCallbackListener(null);
                        locationService.destroyLocationUpdater();
                    }
                });
                locationService.startLocationServiceForLocation(getContext());
            }

            @Override
            public void onNegativeInteraction() {

            }
        });
        popUpFragment.setCancelable(true);
        getActivity().getSupportFragmentManager().beginTransaction().add(popUpFragment, "success").commitAllowingStateLoss();
    }

    /**
     * Posts an attendance record with the logout flag set, tied to the saved device id and roster
     * id. On success it starts AlarmService with end_time_flag, opens ConfigActivity and triggers
     * the data send service. On errors other than 0 or 408 the progress dialog closes with a
     * generic error toast.
     */
    private void sendLocationToServer(double latitude, double longitude) {
        if (getActivity() != null) {
            progressBar = new ProgressDialog(getActivity());
            progressBar.setMessage("Marking you Out....");
            progressBar.show();
        }
        Attendance attendance = new Attendance();
        attendance.setDeviceId(macAddr);
        attendance.setLatitude(latitude);
        attendance.setLongitude(longitude);
        attendance.setLocationId(locationId);
        attendance.setRosterId(rosterId);
        attendance.setAttendanceLogout(true);
        String url = UrlConstant.LOCATION_DETAILS;
        // Posts the Attendance body with an empty serializer map and expects a RostersResponse.
        new SimpleHttpAgent<RostersResponse>(getContext(), url, new ResponseListener<RostersResponse>() {
            @Override
            public void response(final RostersResponse response) {
                Log.e("opsDebug", response.toString());
                Intent intent = new Intent(getContext(), AlarmService.class);
                intent.putExtra("end_time_flag", true);
                getContext().startService(intent);
                Toast.makeText(getActivity().getApplicationContext(), "Mark Out Successfully", Toast.LENGTH_SHORT).show();
                progressBar.dismiss();
                Intent intent1 = new Intent(getContext(), ConfigActivity.class);
                startActivity(intent1);
                AppUtil.dataSendService(getContext());
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String message) {
                // 0 and 408 are the codes treated as lost connectivity; other failures get a
                // generic toast.
                if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || statusCode == NO_NET_CONNECTION) {
                    Toast.makeText(getActivity().getApplicationContext(), "No Internet, please try again", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Some Error Occurred", Toast.LENGTH_SHORT).show();
                }
                Log.e("opsDebug", message);
                progressBar.dismiss();

            }
        }, RostersResponse.class).post(attendance, new HashMap<String, JsonSerializer>());
    }


    private void handleVendorPosClicked() {
        // Opens the vendor POS detail dialog under the tag vendor_pos_health; its listener
        // callbacks are empty.
        VendorPosHealthFragment.newInstance(new VendorPosHealthFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {

            }

            @Override
            public void onNegativeInteraction() {

            }
        }).show(getActivity().getSupportFragmentManager(), "vendor_pos_health");
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private void getHardwareHealth() {

        // companyId is appended directly to the base URL; the response covers the company's
        // locations and is filtered below to this fragment's locationId.
        new SimpleHttpAgent<LocationHealthResponse>(getActivity(), UrlConstant.HARDWARE_HEALTH + companyId, new ResponseListener<LocationHealthResponse>() {
            @Override
            public void response(LocationHealthResponse response) {
                // Only the first entry with a matching id is shown. If none matches, the health
                // views keep their layout text, but the content is still revealed.
                for (LocationHealth health : response.getLocationHealths()) {
                    if (health.getLocationId() == locationId) {
                        setupLocationHealth(health);
                        break;
                    }
                }
                // Replaces the shimmer placeholder with the real content once data arrives.
                rlContainer.setVisibility(View.VISIBLE);
                shimmerFrameLayout.setVisibility(View.GONE);
                pageRefresh.setRefreshing(false);
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String message) {
                // On failure the shimmer is hidden, but rlContainer is not made visible here.
                pageRefresh.setRefreshing(false);
                shimmerFrameLayout.setVisibility(View.GONE);
                // 0 and 408 mean no connectivity; any other code is reported as a generic error
                // that can be retried.
                if (statusCode != 0 && statusCode != HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    showError("Some Error Occurred.Please Retry");

                } else {
                    showError("Please check your internet connection");

                }
            }
        }, LocationHealthResponse.class).get();
    }


    private void checkForMarkOut() {
        // The roster id goes in as a query parameter, so a zero rosterId is sent as roster_id=0.
        String url = UrlConstant.CHECK_MARK_OUT + "?roster_id=" + rosterId;
        new SimpleHttpAgent<LocationMarkOut>(getContext(), url, new ResponseListener<LocationMarkOut>() {
            @Override
            public void response(LocationMarkOut locationMarkOut) {
                // A null body or a false mark-out flag leaves the user on this screen.
                if (locationMarkOut != null) {
                    if (locationMarkOut.isAttendanceMarkOut()) {
                        Intent intent = new Intent(getContext(), ConfigActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String message) {
                // Server errors are ignored except for the exact message Invalid Roster, which
                // also sends the user to ConfigActivity; 0 or 408 opens the retry popup.
                if (statusCode != 0 && statusCode != HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    if (message.equals("Invalid Roster")) {
                        Intent intent = new Intent(getContext(), ConfigActivity.class);
                        startActivity(intent);
                    }
                } else {
                    showError("Please check your internet connection");
                }

            }
        }, LocationMarkOut.class).get();
    }


    /**
     * Sets only the icon; a status other than 0 or 1 leaves the image as the layout defines it.
     */
    private void updateViewByHealth(HealthStatusIdentifiable cafeHealth, ImageView view) {

        // 0 marks a red health status, 1 an orange one
        switch (cafeHealth.getHealthStatus()) {

            case 0:
                view.setImageResource(R.mipmap.red_error);
                break;
            case 1:
                view.setImageResource(R.mipmap.orange_error);
        }
    }

    private void setupLocationHealth(LocationHealth locationHealth) {
        // Shows the overall health number as plain text.
        tvCafeHealth.setText(locationHealth.getHealth() + "");
        updateViewByHealth(locationHealth, ivErrorCafe);
        // Each ratio reads inactive over total, so 2 inactive of 10 cafe tabs shows 2/10; %d
        // requires the getters to return integral types.
        tvCafeTabHealth.setText(String.format("%d/%d", locationHealth.getCafeHealth().getInactive(), locationHealth.getCafeHealth().getTotalCafeTabs()));
        updateViewByHealth(locationHealth.getCafeHealth(), ivErrorCafeTab);
        tvVendorHealth.setText(String.format("%d/%d", locationHealth.getCompanyPos().getInactive(), locationHealth.getCompanyPos().getTotal()));
        updateViewByHealth(locationHealth.getCompanyPos(), ivErrorVendor);
        // The roster ratio is the absent count over the roster count.
        tvRosterHealth.setText(String.format("%d/%d", locationHealth.getRosterHealth().getAbsentCount(), locationHealth.getRosterHealth().getRosters()));

        updateViewByHealth(locationHealth.getRosterHealth(), ivErrorRoster);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the listener.
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Skipped when the fragment is detached. Retry repeats both the health fetch and the mark-out
     * check, and Cancel finishes the host activity.
     */
    public void showError(String message) {
        if (getActivity() != null) {
            GenericPopUpFragment popUpFragment = GenericPopUpFragment.newInstance(message, "Retry", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
                @Override
                public void onPositiveInteraction() {
                    getHardwareHealth();
                    checkForMarkOut();
                }

                @Override
                public void onNegativeInteraction() {
                    getActivity().finish();
                }
            });
            popUpFragment.setCancelable(true);
            getActivity().getSupportFragmentManager().beginTransaction().add(popUpFragment, "success").commitAllowingStateLoss();
        }
    }


    public String timeInHourAndMin(long milliseconds) {

        // Example: 5400000 ms gives 1 hour and 90 - 60 = 30 minutes, so 01:30; seconds are dropped
        // and hours do not wrap at 24.
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)));
    }


    /**
     * With location off, it shows a toast and opens the system location settings under request
     * code 1; otherwise it goes straight to the sign-out confirmation.
     */
    private void checkLocationSetting() {
        if (!LocationService.isLocationEnabled(getActivity().getApplicationContext())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please Turn On Your Location", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(i, 1);
        } else {
            startLocationChange();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only LOCATION_SETTING is handled: a cancelled result runs checkLocationSetting again,
        // which may reopen the settings screen, while OK only logs.
        switch (requestCode) {
            case LOCATION_SETTING:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.e("Settings", "Result OK");
                        break;
                    case Activity.RESULT_CANCELED:
                        checkLocationSetting();
                        Log.e("Settings", "Result Cancel");
                        break;
                }
                break;
        }
    }


}
