/*
 * Lets the user pick one date or a range on a calendar, give a reason and post a leave
 * application. It also lists pending applications, each of which can be cancelled. onCreate wires
 * the views and reads two attendance values from shared preferences. Each onResume refetches the
 * leave data and resets the calendar limits, selection and reason field. The fetched data fills
 * alreadyApplied, which greys those days on the calendar and is removed from range selections
 * before they go into leaveDates. Submitting posts leaveDates and, on success, opens
 * AppliedLeaveActivity. Cancelling posts a reject and refetches on success.
 */
package ops.hungerbox.com.hungerboxops.lms.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSerializer;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.lms.adapter.EventDecorator;
import ops.hungerbox.com.hungerboxops.lms.adapter.PendingListAdapter;
import ops.hungerbox.com.hungerboxops.lms.model.AppliedLeavesDataItem;
import ops.hungerbox.com.hungerboxops.lms.model.ApplyLeave;
import ops.hungerbox.com.hungerboxops.lms.model.LeaveDetailsDataItem;
import ops.hungerbox.com.hungerboxops.lms.model.LeavesData;
import ops.hungerbox.com.hungerboxops.lms.model.LeavesDataResponse;
import ops.hungerbox.com.hungerboxops.lms.model.RejectLeave;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.util.AppUtil;

public class LeaveApplicationActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView tvTitle,tvViewLeaveBalance,tvNotes;
    MaterialCalendarView calendar;
    ProgressBar pbLoad;
    EditText etReason;
    Button btApply;
    /**
     * Year, month (1 to 12) and day strings of the earliest selectable date, as returned by
     * getTodayDate.
     */
    String[] todayDate;
    ApplyLeave applyLeave;
    GenericPopUpFragment automaticTimePopUpFragment;
    PendingListAdapter pendingListAdapter;
    RecyclerView rvPendingLeaves;
    RelativeLayout rlPendingLeaves;
    /**
     * This flag and attendanceStartTime are read only in onCreate. getTodayDate uses them to
     * decide whether today can still be chosen.
     */
    boolean attendanceAlreadyMarked = false;
    /**
     * Holds seconds, not milliseconds: getTodayDate multiplies it by 1000. It stays 0 when the
     * preference is absent.
     */
    long attendanceStartTime =0;
    /**
     * Holds the yyyy-MM-dd dates to submit. Each selection callback replaces it with a new list,
     * and deselecting a single date clears it.
     */
    ArrayList<String> leaveDates = new ArrayList<>();
    /**
     * Holds the dates of pending and approved applications from the last fetch. It drives the grey
     * calendar marks and is filtered out of range selections.
     */
    ArrayList<String> alreadyApplied = new ArrayList<>();
    /**
     * Set from the fetched leave data, with totalCount as the sum of the other two.
     */
    int totalCount,elCount,clCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_application);

        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvViewLeaveBalance = findViewById(R.id.tv_view_leave_balance);
        calendar = findViewById(R.id.calendarView);
        calendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        pbLoad = findViewById(R.id.pb_load);
        etReason = findViewById(R.id.et_reason);
        btApply = findViewById(R.id.bt_apply);
        tvNotes = findViewById(R.id.tv_notes);
        rvPendingLeaves = findViewById(R.id.rv_pending_leaves);
        rlPendingLeaves = findViewById(R.id.rl_pending_leaves);

        tvTitle.setText("Leave Portal");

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

        pbLoad.bringToFront();
        tvViewLeaveBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToNextActivity();
            }
        });

        // The prefs file name and keys must match whatever writes these attendance values.
        SharedPreferences sharedPreferences = getSharedPreferences("share_pref", MODE_PRIVATE);
        attendanceAlreadyMarked = sharedPreferences.getBoolean("attendance_already_marked", false);
        attendanceStartTime = sharedPreferences.getLong("roster_start_time", 0);

        btApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLeaveDataToServer();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the pending list and the grey dates after returning
        // from AppliedLeaveActivity or after a cancel.
        getUserLeaveData();
        initializeView();
        if (!AppUtil.isTimeAutomatic(getApplicationContext())){
            // Any earlier time popup is dismissed before a new one is shown, so repeated resumes
            // with manual time do not stack popups. A failed dismiss is only logged.
            if (automaticTimePopUpFragment != null){
                try {
                    automaticTimePopUpFragment.dismiss();
                } catch (Exception e) {
                    Log.e("Exception",e.toString());
                }
            }
            automaticTimePopUpFragment = AppUtil.showAutomaticTimePopUp(this);
        }
    }

    private void initializeView(){
        todayDate = getTodayDate();
        // Each resume starts a fresh request object and an empty selection, so a half-made
        // selection does not survive leaving the screen.
        applyLeave = new ApplyLeave();
        leaveDates = new ArrayList<>();
        String[] lastDayOfNextMonth= getLastDayOfNextMonth();

        etReason.setText("");
        tvNotes.setVisibility(View.GONE);
        etReason.setHorizontallyScrolling(false);

        calendar.clearSelection();
        // The minimum is today, or tomorrow under the attendance rule in getTodayDate. The maximum
        // is the last day of next month. Months are converted from 1-12 by subtracting 1, the same
        // conversion used for the grey dates.
        calendar.state().edit()
                .setMinimumDate(CalendarDay.from(Integer.parseInt(todayDate[0]), Integer.parseInt(todayDate[1]) - 1,Integer.parseInt(todayDate[2])))
                .setMaximumDate(CalendarDay.from(Integer.parseInt(lastDayOfNextMonth[0]), Integer.parseInt(lastDayOfNextMonth[1]) - 1,Integer.parseInt(lastDayOfNextMonth[2])))
                .commit();

        // A single tap replaces leaveDates with that one date, and a deselect empties it. Unlike
        // the range listener, this path does not check alreadyApplied. It also hides the note and
        // re-enables the apply button that setNoteText disabled.
        calendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                tvNotes.setVisibility(View.GONE);
                btApply.setEnabled(true);
                 if(selected){
                    leaveDates = new ArrayList<>();
                    leaveDates.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getDate()));
                }else{
                     leaveDates.clear();
                }
            }
        });

        // The range list is rebuilt from every day the widget reports, minus days already applied
        // for. For example, a range from the 10th to the 12th with the 11th already applied yields
        // the 10th and 12th.
        calendar.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                leaveDates = new ArrayList<>();
                for(CalendarDay calendarDay: dates){
                    String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarDay.getDate());
                    if(!alreadyApplied.contains(dateStr))
                    leaveDates.add(dateStr);
                }
            }
        });
    }

    /**
     * A successful response with leave data refreshes the counts, the pending list and the grey
     * dates. A null response or null data only hides the spinner.
     */
    private void getUserLeaveData(){
        String url = UrlConstant.LEAVE_DATA;
        pbLoad.setVisibility(View.VISIBLE);

        new SimpleHttpAgent<LeavesDataResponse>(
                getApplicationContext(),
                url,
                new ResponseListener() {
                    @Override
                    public void response(Object responseObject) {
                        pbLoad.setVisibility(View.GONE);
                        LeavesDataResponse leavesDataResponse = (LeavesDataResponse) responseObject;

                        if(leavesDataResponse != null && leavesDataResponse.getLeavesData() != null){
                            setUserLeaveData(leavesDataResponse.getLeavesData());
                        }
                    }
                },
                new ContextErrorListener() {
                    @Override
                    public void handleError(int errorCode, String errorMessage) {
                        pbLoad.setVisibility(View.GONE);
                        switch (errorCode) {
                            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                            case NO_NET_CONNECTION:
                                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                // Errors other than connectivity errors go to a popup dialog
                                // rather than a toast.
                                showError(errorMessage);
                        }
                    }
                },
                LeavesDataResponse.class).get();
    }

    private void setUserLeaveData(LeavesData leavesData){
        elCount = leavesData.getElCount();
        clCount = leavesData.getClCount();
        // For example, 3 earned and 2 casual leaves give a totalCount of 5.
        totalCount = elCount + clCount;

        // Assumes the applied-leaves wrapper is present whenever the leave data is present.
        setUpAppliedLeaveData(leavesData.getAppliedLeaves().getAppliedLeavesData());
    }

    private void setUpAppliedLeaveData(List<AppliedLeavesDataItem> appliedLeavesDataItemList){

        List<List<LeaveDetailsDataItem>> pendingLeaves = new ArrayList<List<LeaveDetailsDataItem>>();
        // Rebuilt on each fetch, so a cancelled application's dates drop out and become selectable
        // again.
        alreadyApplied = new ArrayList<>();
        for(AppliedLeavesDataItem appliedLeavesDataItem: appliedLeavesDataItemList){
            // Status matching ignores case. Only "pending" and "approved" are handled, so any
            // other status leaves its dates selectable and unlisted.
            if(appliedLeavesDataItem.getStatus().equalsIgnoreCase("pending")){
                List<LeaveDetailsDataItem> leaveDetailsDataItemList = appliedLeavesDataItem.getLeaveDetails().getLeaveDetailsData();
                // Each pending application becomes one group of day entries, the unit the adapter
                // lists and cancels.
                pendingLeaves.add(leaveDetailsDataItemList);

                for(LeaveDetailsDataItem leaveDetailsDataItem: leaveDetailsDataItemList){
                    alreadyApplied.add(leaveDetailsDataItem.getLeaveDate());
                }
            }
            else if(appliedLeavesDataItem.getStatus().equalsIgnoreCase("approved")){
                List<LeaveDetailsDataItem> leaveDetailsDataItemList = appliedLeavesDataItem.getLeaveDetails().getLeaveDetailsData();
                for(LeaveDetailsDataItem leaveDetailsDataItem: leaveDetailsDataItemList){
                    alreadyApplied.add(leaveDetailsDataItem.getLeaveDate());
                }
            }
        }
        // The pending section is shown only when at least one application is pending, and hidden
        // when the last one is gone.
        if(pendingLeaves.size() > 0){
            rlPendingLeaves.setVisibility(View.VISIBLE);

            // The delete callback is bound once, when the adapter is first created. Later fetches
            // only replace the adapter's list.
            if(pendingListAdapter == null){
                pendingListAdapter = new PendingListAdapter(LeaveApplicationActivity.this, pendingLeaves, new PendingListAdapter.DeleteListener() {
                    @Override
                    public void OnDeleted(int id) {
                        // The adapter hands the application's id (its first day's ops leaves id),
                        // the value for the {old} placeholder in the reject URL.
                        sendResponseToServer(id);
                    }
                });
                rvPendingLeaves.setAdapter(pendingListAdapter);
                rvPendingLeaves.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                pendingListAdapter.notifyDataSetChanged();
            }else{
                pendingListAdapter.updateList(pendingLeaves);
                pendingListAdapter.notifyDataSetChanged();
            }
        }else{
            rlPendingLeaves.setVisibility(View.GONE);
        }

        Set<CalendarDay> disableDates = new HashSet<CalendarDay>();

        // Old decorators are removed first so that dates no longer applied, for example after a
        // cancel, lose their grey mark.
        calendar.removeDecorators();
        for (String dateStr : alreadyApplied) {
                // Each date must be in yyyy-MM-dd form. For example, "2024-03-05" becomes
                // CalendarDay (2024, 2, 5) after the month is shifted to zero-based.
                String[] date = dateStr.split("-");
                disableDates.add(CalendarDay.from(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2])));
        }

        calendar.addDecorator(new EventDecorator(R.color.grey, disableDates));
    }

    /**
     * Cancels the application with the given id by posting status flag 1. It reloads leave
     * data only when the server answers success == 1. No progress bar is shown for this call.
     */
    private void sendResponseToServer(int opsLeavesId){
        String url  = UrlConstant.REJECT_LEAVE;
        // For example, id 42 turns the {old} segment of the URL into 42.
        url = url.replace("{old}", opsLeavesId+"");
        RejectLeave rejectLeave = new RejectLeave();
        // Status flag 1 is the value this screen sends to cancel.
        rejectLeave.setStatusFlag(1);

        new SimpleHttpAgent<RejectLeave>(
                getApplicationContext(),
                url,
                new ResponseListener() {
                    @Override
                    public void response(Object responseObject) {
                        RejectLeave rejectLeaveResponse = (RejectLeave) responseObject;
                        // Any other success value, or a null response, leaves the screen unchanged
                        // without a message.
                        if (rejectLeaveResponse != null && rejectLeaveResponse.getSuccess() == 1) {
                              getUserLeaveData();
                        }
                    }
                },
                new ContextErrorListener() {
                    @Override
                    public void handleError(int errorCode, String errorMessage) {
                        switch (errorCode) {
                            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                            case NO_NET_CONNECTION:
                                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                RejectLeave.class).post(rejectLeave, new HashMap<String, JsonSerializer>());
    }

    private void submitLeaveDataToServer(){
        // An empty selection shows a note and disables the apply button instead of sending a
        // request.
        if(leaveDates.size() == 0){
            setNoteText("Note : Please Select Date(s)");
        }
        else{
            // A reason made only of whitespace counts as missing. A reason with text is sent
            // untrimmed.
            if(etReason.getText() == null || etReason.getText().toString().trim().isEmpty()){
                etReason.setError("Please provide reason !");
                return;
            }

            // Every application is sent with type "mixed" and carries the whole current leaveDates
            // list.
            applyLeave.setType("mixed");
            applyLeave.setMessage(etReason.getText().toString());
            applyLeave.setLeaveDates(leaveDates);

            pbLoad.setVisibility(View.VISIBLE);
            String url = UrlConstant.APPLY_LEAVE;

            new SimpleHttpAgent<ApplyLeave>(
                    getApplicationContext(),
                    url,
                    new ResponseListener() {
                        @Override
                        public void response(Object responseObject) {
                            pbLoad.setVisibility(View.GONE);
                            ApplyLeave applyLeaveResponse = (ApplyLeave) responseObject;
                            // A response with success other than 1 only hides the spinner, with no
                            // message.
                            if(applyLeaveResponse != null && applyLeaveResponse.getSuccess() == 1){
                                Toast.makeText(getApplicationContext(), "Leave applied successfully", Toast.LENGTH_SHORT).show();
                                navigateToNextActivity();
                            }
                        }
                    },
                    new ContextErrorListener() {
                        @Override
                        public void handleError(int errorCode, String errorMessage) {
                            pbLoad.setVisibility(View.GONE);
                            switch (errorCode) {
                                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                                case NO_NET_CONNECTION:
                                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    showError(errorMessage);
                            }
                        }
                    },
                    ApplyLeave.class).post(applyLeave, new HashMap<String, JsonSerializer>());
        }
    }

    private void navigateToNextActivity(){
        Intent intent = new Intent(getApplicationContext(), AppliedLeaveActivity.class);
        startActivity(intent);
    }

    public void showError(String error){
        // A single "Ok" popup whose handlers do nothing, so it only informs the user.
        GenericPopUpFragment genericPopUpFragment = GenericPopUpFragment.newInstance(error, "Ok", true, new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
            }
            @Override
            public void onNegativeInteraction() {
            }
        });
        genericPopUpFragment.setCancelable(true);
        // commitAllowingStateLoss lets a late network callback add the popup after the activity
        // state has been saved, without throwing.
        getSupportFragmentManager().beginTransaction().add(genericPopUpFragment, "success").commitAllowingStateLoss();
    }

    private void setNoteText(String notes){
        tvNotes.setVisibility(View.VISIBLE);
        tvNotes.setText(notes);
        tvNotes.setTextColor(getResources().getColor(R.color.button_orange));
        // The button stays disabled until a single-date tap re-enables it in the date listener.
        btApply.setEnabled(false);
    }

    public String[] getTodayDate(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date dateNow = new Date();
        // Earliest selectable day moves to tomorrow once attendance is marked or the shift starts within an hour
        if (attendanceAlreadyMarked || (attendanceStartTime * 1000) - Calendar.getInstance().getTimeInMillis() <= 60*60*1000) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateNow);
            calendar.add(Calendar.DATE, 1);
            dateNow = calendar.getTime();

        }

        String todayDate = formatter.format(dateNow);
        // Returns the year, month (1 to 12) and day as separate strings.
        return todayDate.split("-");
    }

    private String[] getLastDayOfNextMonth()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // The date is moved to the 1st first so that adding months cannot clamp. On 31 January
        // this gives 1 January, then 1 March, then 28 or 29 February. Without this step it would
        // give 31 March, then 30 March.
        calendar.set(Calendar.DATE, 1);


        calendar.add(Calendar.MONTH, 2);
        calendar.add(Calendar.DATE, -1);

        String lastDayOfNextMonth = formatter.format(calendar.getTime());
        return lastDayOfNextMonth.split("-");

    }
}
