/*
 * Lets the user pick one day or a range of days on a calendar and apply for comp-off leave with a
 * reason. The allowed number of days is the smaller of a configured maximum and the comp-off count
 * passed in by AppliedLeaveActivity, and that activity's already-applied dates are left out of any
 * range. onCreate reads the intent and the stored attendance state once; each onResume rebuilds
 * the calendar bounds, selection listeners and date markers in initializeView. The listeners keep
 * leaveDates and the Apply button's enabled state in step, and submitLeaveDataToServer posts
 * leaveDates and returns to the previous screen on success.
 */
package ops.hungerbox.com.hungerboxops.lms.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import ops.hungerbox.com.hungerboxops.lms.model.ApplyLeave;
import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.util.AppUtil;

public class CompOffApplicationActivity extends AppCompatActivity {

    MaterialCalendarView compOffCalendar;
    Toolbar toolbar;
    TextView tvTitle;
    /**
     * Chosen dates as yyyy-MM-dd strings; replaced on each selection and posted as they stand.
     */
    ArrayList<String> leaveDates = new ArrayList<>();
    EditText etReason;
    /**
     * Read once in onCreate from shared preferences, together with attendanceStartTime;
     * getTodayDate uses both to decide whether the earliest selectable day is today or tomorrow.
     */
    boolean attendanceAlreadyMarked = false;
    long attendanceStartTime = 0;
    Button btApply;
    ApplyLeave applyLeave;
    int maxCompOff;
    TextView tvNotes;
    ProgressBar pbLoad;
    GenericPopUpFragment automaticTimePopUpFragment;
    String[] todayDate;
    ArrayList<String> alreadyApplied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comp_off_application);
        compOffCalendar = findViewById(R.id.calendarView);
        compOffCalendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        etReason = findViewById(R.id.et_reason);
        btApply = findViewById(R.id.bt_comp_off_apply);
        tvNotes = findViewById(R.id.tv_notes);
        pbLoad = findViewById(R.id.pb_load);
        tvTitle = findViewById(R.id.tv_toolbar_title);

        tvTitle.setText("Special Leaves");
        //initalize toolbar
        toolbar = findViewById(R.id.tb_global);
        //setting toolbar
        setSupportActionBar(toolbar);
        //handling back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        pbLoad.bringToFront();

        int maxCompOffConfig = DbHandler.getDbHandler(getApplicationContext()).getConfig().getMax_comp_off_count();

        Intent intent = getIntent();
        int compOffCount = intent.getIntExtra("comp_off_count", 0);
        // A configured maximum of 5 and a balance of 3 give 3; a balance of 0 gives 0, so any
        // selection is refused.
        maxCompOff = Math.min(maxCompOffConfig, compOffCount);

        etReason.setHorizontallyScrolling(false);
        etReason.setMaxLines(Integer.MAX_VALUE);

        alreadyApplied = new ArrayList<>();

        // The launching intent must carry the already_applied list, as AppliedLeaveActivity's
        // navigateToNextActivity does.
        alreadyApplied.addAll(intent.getStringArrayListExtra("already_applied"));

        SharedPreferences sharedPreferences = getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        attendanceAlreadyMarked = sharedPreferences.getBoolean("attendance_already_marked", false);
        attendanceStartTime = sharedPreferences.getLong("roster_start_time", 0);

        btApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLeaveDataToServer();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the date bounds follow the current day; applyLeave is
        // recreated, but leaveDates and the reason text are kept.
        initializeView();

        if (!AppUtil.isTimeAutomatic(getApplicationContext())) {
            if (automaticTimePopUpFragment != null) {
                try {
                    automaticTimePopUpFragment.dismiss();
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }

            automaticTimePopUpFragment = AppUtil.showAutomaticTimePopUp(this);

        }

    }

    private void initializeView() {

        todayDate = getTodayDate();

        applyLeave = new ApplyLeave();

        String[] lastDayOfNextMonth = getLastDayOfNextMonth();

        // Bounds run from today, or tomorrow (see getTodayDate), to the last day of next month;
        // the month field is 1-based text, so one is subtracted to give the 0-based month that
        // Calendar uses.
        compOffCalendar
                .state()
                .edit()
                .setMinimumDate(CalendarDay.from(Integer
                        .parseInt(todayDate[0]), Integer.parseInt(todayDate[1]) - 1, Integer.parseInt(todayDate[2])))
                .setMaximumDate(CalendarDay.from(Integer.parseInt(lastDayOfNextMonth[0]), Integer.parseInt(lastDayOfNextMonth[1]) - 1, Integer.parseInt(lastDayOfNextMonth[2])))
                .commit();

        compOffCalendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean selected) {
                tvNotes.setVisibility(View.GONE);
                // Apply is enabled first, then disabled again by setNoteText if the day is over
                // the limit.
                btApply.setEnabled(true);
                if (selected) {
                    // A fresh list holds just the tapped day; deselecting empties it, so a submit
                    // then asks for a date.
                    leaveDates = new ArrayList<>();
                    leaveDates.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarDay.getDate()));
                } else {
                    leaveDates.clear();
                }
                // The same limit as for a range: with no comp-off allowed a day is refused.
                if (leaveDates.size() > maxCompOff) {
                    setNoteText("Note : You can take maximum of " + maxCompOff + " days leave");
                }
            }
        });

        compOffCalendar.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                // Days already in alreadyApplied are dropped, so only new days count against the
                // limit. A range from the 10th to the 14th with the 12th already applied gives 4
                // days; with a limit of 3, the note shows and Apply is disabled.
                leaveDates = new ArrayList<>();
                String date = "";
                for (CalendarDay day : dates) {
                    date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getDate());
                    if (!alreadyApplied.contains(date)) {
                        leaveDates.add(date);
                    }
                }
                if (leaveDates.size() > maxCompOff) {
                    setNoteText("Note : You can take maximum of " + maxCompOff + " days leave");
                } else {
                    tvNotes.setVisibility(View.GONE);
                    btApply.setEnabled(true);
                }
            }
        });

        // Old decorators are removed first so repeated resumes do not stack markers; the
        // already-applied days are then passed with the grey colour to EventDecorator. Parsing
        // expects each date to be year, month and day joined by "-".
        compOffCalendar.removeDecorators();
        String[] dates;
        Set<CalendarDay> disableDates = new HashSet<>();
        for (int i = 0; i < alreadyApplied.size(); i++) {
            dates = alreadyApplied.get(i).split("-");
            disableDates.add(CalendarDay.from(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2])));
        }
        compOffCalendar.addDecorator(new EventDecorator(R.color.grey, disableDates));
    }

    /**
     * Nothing is sent until at least one date and a non-blank reason are present; the reason
     * itself is sent untrimmed.
     */
    private void submitLeaveDataToServer() {
        if (leaveDates.size() == 0) {
            setNoteText("Note : Please Select Date(s)");
            return;
        }

        if (etReason.getText() == null || etReason.getText().toString().trim().isEmpty()) {
            etReason.setError("Please provide reason !");
            return;
        }

        applyLeave.setType("compoff");
        applyLeave.setMessage(etReason.getText().toString());
        applyLeave.setLeaveDates(leaveDates);

        String url = UrlConstant.APPLY_LEAVE;
        pbLoad.setVisibility(View.VISIBLE);

        new SimpleHttpAgent<>(getApplicationContext(), url, new ResponseListener<ApplyLeave>() {
            @Override
            public void response(ApplyLeave response) {
                pbLoad.setVisibility(View.GONE);
                if (response != null) {
                    if (response.getSuccess() == 1) {
                        Toast.makeText(getApplicationContext(), "Leave applied successfully", Toast.LENGTH_SHORT).show();
                        // Going back resumes AppliedLeaveActivity, whose onResume fetches the
                        // leave data again.
                        onBackPressed();
                    }
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int code, String error) {
                pbLoad.setVisibility(View.GONE);
                if (code == NO_NET_CONNECTION || code == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    // Other errors show the server's message in a popup rather than a toast.
                    showError(error);
                }
            }
        }, ApplyLeave.class).post(applyLeave, new HashMap<String, JsonSerializer>());
    }

    /**
     * A popup with one "Ok" button whose callbacks do nothing, so it only shows the message until
     * it is closed.
     */
    public void showError(String error) {

        GenericPopUpFragment genericPopUpFragment = GenericPopUpFragment.newInstance(error, "Ok",
                true, new GenericPopUpFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onNegativeInteraction() {
                    }

                    @Override
                    public void onPositiveInteraction() {
                    }
                });

        genericPopUpFragment.setCancelable(true);

        // commitAllowingStateLoss lets the popup be added even when the error arrives after the
        // activity state is saved, where commit would throw.
        getSupportFragmentManager().beginTransaction().add(genericPopUpFragment, "success").commitAllowingStateLoss();
    }


    /**
     * Shows the note in orange and disables Apply; only a later date or range selection within the
     * limit enables it again.
     */
    private void setNoteText(String message) {

        tvNotes.setVisibility(View.VISIBLE);
        tvNotes.setText(message);
        tvNotes.setTextColor(getResources().getColor(R.color.button_orange));
        btApply.setEnabled(false);
    }

    /**
     * Returns the year, month and day text of the earliest selectable day. It moves to tomorrow
     * when attendance is already marked or when the roster start, treated as seconds and scaled to
     * milliseconds, is at most one hour ahead. A start 30 minutes away gives 1,800,000 ms, which
     * is within 3,600,000. A start already past, or the default 0, gives a negative difference, so
     * both also move to tomorrow.
     */
    public String[] getTodayDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();

        if (attendanceAlreadyMarked || (((attendanceStartTime * 1000) - Calendar.getInstance().getTimeInMillis()) <= (60 * 60 * 1000))) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);
            date = calendar.getTime();
        }
        return formatter.format(date).split("-");

    }

    /**
     * Day 1 of this month, plus two months, minus one day: on day 15 of month 3 this gives day 1
     * of month 3, then day 1 of month 5, then day 30 of month 4.
     */
    private String[] getLastDayOfNextMonth() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 2);
        calendar.add(Calendar.DATE, -1);
        String lastDayOfNextMonth = formatter.format(calendar.getTime());
        return lastDayOfNextMonth.split("-");
    }


}
