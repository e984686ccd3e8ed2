/*
 * Shows the stored user's attendance from seven days ago through yesterday as a scrollable list.
 * onCreate binds the views, wires the toolbar's back arrow, reads the user name from shared
 * preferences and then starts the request. On success, a non-empty result goes to
 * updateAttendanceList, which builds the list adapter on its first call and refreshes it on later
 * calls. The spinner is shown only while the request is pending, and an empty-state label appears
 * when a response holds no records.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.AttendanceViewListAdapter;
import ops.hungerbox.com.hungerboxops.model.Attendance;
import ops.hungerbox.com.hungerboxops.model.AttendancesResponse;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;

public class AttendanceViewActivity extends AppCompatActivity {
    public RecyclerView rvAttendanceView;
    public AttendanceViewListAdapter attendanceViewListAdapter;
    public ProgressBar pbLoad;
    public TextView tvNoAttendanceFound;
    protected Toolbar toolbar;
    public TextView tvTitle;
    /**
     * Read from the "share_pref" preferences under "user_name". It falls back to an empty string
     * when the key is absent and is passed to the request unchanged.
     */
    public String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_view);
        tvNoAttendanceFound = findViewById(R.id.tv_no_attendance_found);
        rvAttendanceView = findViewById(R.id.rv_attendance_view);
        pbLoad = findViewById(R.id.pb_load);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        toolbar = this.findViewById(R.id.tb_global);
        tvTitle.setText("Attendance History");
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttendanceViewActivity.this.onBackPressed();
            }
        });
        // Both start hidden so that getAttendanceList alone decides when the spinner shows; the
        // label is shown only once a response arrives.
        tvNoAttendanceFound.setVisibility(View.GONE);
        pbLoad.setVisibility(View.GONE);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("share_pref", MODE_PRIVATE);
        userName = pref.getString("user_name", "");
        getAttendanceList();
    }

    private void getAttendanceList() {
        // The range runs from seven days back up to yesterday, so today is excluded. Run on the
        // 10th of a month, it asks for the 3rd through the 9th.
        String minDate = getPreviousDate(7);
        String maxDate = getPreviousDate(1);
        pbLoad.setVisibility(View.VISIBLE);
        AttendancesResponse.getAttendanceForDate(getApplicationContext(), minDate,
                maxDate, userName, new ResponseListener<AttendancesResponse>() {
                    @Override
                    public void response(AttendancesResponse response) {
                        pbLoad.setVisibility(View.GONE);
                        // A null response only hides the spinner; the list and the empty-state
                        // label stay as they were.
                        if (response != null){
                            if (response.getAttendances().size() > 0){
                                updateAttendanceList(response.getAttendances());
                                tvNoAttendanceFound.setVisibility(View.GONE);
                            }else{
                                tvNoAttendanceFound.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                },
                new ContextErrorListener() {
                    @Override
                    public void handleError(int statusCode, String errorMessage) {
                        pbLoad.setVisibility(View.GONE);
                        // Only timeout and no-connection codes raise a toast; every error,
                        // including these two, is written to the log.
                        if (statusCode == TIMED_OUT || statusCode == NO_NET_CONNECTION) {
                            Toast.makeText(getApplicationContext(), "No Internet, please try again", Toast.LENGTH_SHORT).show();
                        }
                        Log.e("opsdev", errorMessage);
                    }
                });

    }

    private void updateAttendanceList(final ArrayList<Attendance> attendanceArrayList) {
        // On the first result the adapter is created and the layout manager attached. Later
        // results go through updateList, so the same adapter and layout manager are kept.
        if (attendanceViewListAdapter == null) {
            attendanceViewListAdapter = new AttendanceViewListAdapter(AttendanceViewActivity.this, attendanceArrayList);
            rvAttendanceView.setAdapter(attendanceViewListAdapter);
            rvAttendanceView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            attendanceViewListAdapter.notifyDataSetChanged();
        } else {
            attendanceViewListAdapter.updateList(attendanceArrayList);
            attendanceViewListAdapter.notifyDataSetChanged();

        }
        // An empty list shows the label and also raises a "No Record Found" toast, whereas the
        // empty branch in getAttendanceList shows only the label.
        if (attendanceArrayList.size()>0){
            tvNoAttendanceFound.setVisibility(View.GONE);
        }else{
            tvNoAttendanceFound.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "No Record Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the date `days` before now as yyyy-MM-dd in ASCII digits, in the device's time zone;
     * 1 gives yesterday and 0 gives today.
     */
    public String getPreviousDate(int days) {
        Calendar calendar = GregorianCalendar.getInstance();
        Date currentDate = new Date();
        calendar.setTime(currentDate);
        // Subtracting from DAY_OF_YEAR rolls across month and year ends. For example, days = 7 on
        // the 3rd of a month gives a date late in the previous month.
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        Date previousDate = calendar.getTime();
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(previousDate);
    }
}
