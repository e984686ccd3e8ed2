/*
 * Lists the checklist schedule for the stored location, filtered by a spinner of checklist names.
 * Each resume and each pull-to-refresh fetches the checklist. A non-empty result rebuilds the
 * spinner with All first, and the spinner's selection decides which entries reach the schedule
 * adapter, together with the server's current time. The adapter is created on the first selection
 * and only updated after that. An empty result swaps the list for a no-schedule view, and a failed
 * request opens a blocking popup with Retry and Cancel.
 */
package ops.hungerbox.com.hungerboxops.checklist.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.checklist.Adapter.ScheduleAdapter;
import ops.hungerbox.com.hungerboxops.checklist.model.Checklist;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.util.DateTimeUtil;

public class ScheduleActivity extends AppCompatActivity {
    RecyclerView rvSchedule;
    ScheduleAdapter scheduleAdapter;
    Toolbar toolbar;
    TextView tvTitle,tvDate;
    ProgressBar pbLoad;
    LinearLayout llNoSchedule;
    RelativeLayout rlContainer;
    long locationId;
    List<Checklist.CheckListData> checkListData;
    Spinner spChecklistType;
    SwipeRefreshLayout pageRefresh;
    // get Current Time
    long currentTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        rvSchedule = findViewById(R.id.rv_schedule_list);
        toolbar = findViewById(R.id.tb_global);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvDate = findViewById(R.id.tv_date);
        pbLoad = findViewById(R.id.pb_load);
        llNoSchedule = findViewById(R.id.tv_no_schedule);
        rlContainer = findViewById(R.id.rl_container);
        spChecklistType = findViewById(R.id.sp_checklist_type);
        pageRefresh = findViewById(R.id.page_refresh);

        checkListData = new ArrayList<>();
        tvTitle.setText("Schedule");

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
        // two calls must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The toolbar arrow goes through onBackPressed, the same path as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("share_pref", MODE_PRIVATE);
        // Defaults to 0 when no location was stored, and that 0 is then sent as the id.
        locationId = sharedPreferences.getLong("locationId", 0);


        pageRefresh.setEnabled(true);
        pageRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageRefresh.setEnabled(true);
                // Pull-to-refresh reloads the same location. The response and error handlers both
                // turn the indicator off, so it keeps spinning until one of them runs.
                getCheckListData(locationId);
                pageRefresh.setRefreshing(true);
            }
        });
        pageRefresh.setColorSchemeColors(getResources().getColor(R.color.button_orange));
    }

    private void getCheckListData(long locationId) {
        String apiUrl = UrlConstant.CHECKLIST;
        // The location id replaces the {cid} placeholder, as on the checklist screen.
        apiUrl = apiUrl.replace("{cid}", "" + locationId);

        pbLoad.setVisibility(View.VISIBLE);
        SimpleHttpAgent<Checklist> simpleHttpAgent = new SimpleHttpAgent<>(ScheduleActivity.this,
                apiUrl, new ResponseListener<Checklist>() {
            @Override
            public void response(Checklist checklistObj) {
                pbLoad.setVisibility(View.GONE);
                // Both outcomes stop the pull-to-refresh indicator, whether the load came from a
                // swipe or from onResume.
                pageRefresh.setRefreshing(false);
                // An empty or missing result hides the list container and shows the no-schedule
                // view; a later result with data shows the list again.
                if (checklistObj != null && checklistObj.getData().size() > 0) {
                    rlContainer.setVisibility(View.VISIBLE);
                    llNoSchedule.setVisibility(View.GONE);
                    setUpSpinner(checklistObj.getData());
                } else {
                    rlContainer.setVisibility(View.GONE);
                    llNoSchedule.setVisibility(View.VISIBLE);
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String description) {
                pbLoad.setVisibility(View.GONE);
                pageRefresh.setRefreshing(false);
                // No connection and time-out share one message; other codes show the server's
                // description.
                if (statusCode == NO_NET_CONNECTION || statusCode == TIMED_OUT) {
                    showError("No Internet Connection");

                } else {
                    showError(description);
                }
            }
        }, Checklist.class);
        simpleHttpAgent.get();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, which rebuilds the spinner from the new data.
        getCheckListData(locationId);
    }

    private void setUpSpinner(List<Checklist.CheckListData> checkListDataList) {

        List<String> checkListTypeList = new ArrayList<>();
        // All sits at position 0, so each checklist name lands one position above its index in the
        // data list.
        checkListTypeList.add("All");
        for (Checklist.CheckListData checkListData : checkListDataList) {
            checkListTypeList.add(checkListData.getName());
        }

        // Initializing an ArrayAdapter
        ArrayAdapter aa = new ArrayAdapter(this,android.R.layout.simple_spinner_item,checkListTypeList);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spChecklistType.setAdapter(aa);
        // The server time comes in seconds from the first entry and is kept in milliseconds for
        // the adapter. It is set here, before any selection can reach setAdapterData.
        currentTime = checkListDataList.get(0).getCurrentTime() * 1000L;
        // The date helper takes seconds again, hence the division by 1000.
        tvDate.setText("Date: " + DateTimeUtil.getDateStringFor(currentTime/1000));
        // The list is filled by selection events; the first one comes from the spinner's initial
        // All choice, without a tap.
        spChecklistType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the spinner position back to the data. With checklists A and B the items
                // read All, A, B, so choosing B at position 2 shows only entry 1.
                if (position != 0) {
                    List<Checklist.CheckListData> checkListSpinnerData = new ArrayList<>();
                    checkListSpinnerData.add(checkListDataList.get(position - 1));
                    setAdapterData(checkListSpinnerData);
                }else{
                    // All passes the whole list through unfiltered.
                    setAdapterData(checkListDataList);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setAdapterData(List<Checklist.CheckListData> checkListDataList){
        // The adapter and layout manager are created once. Later selections and reloads hand the
        // new entries to the same adapter.
        if (scheduleAdapter == null) {
            scheduleAdapter = new ScheduleAdapter(ScheduleActivity.this, checkListDataList,currentTime);
            rvSchedule.setAdapter(scheduleAdapter);
            rvSchedule.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            scheduleAdapter.notifyDataSetChanged();
        } else {
            // The adapter gets the latest server time along with the entries.
            scheduleAdapter.updateCheckListData(checkListDataList,currentTime);
            scheduleAdapter.notifyDataSetChanged();
        }
    }

    public void showError(String errorDescription) {
        GenericPopUpFragment fragment = GenericPopUpFragment.newInstance(
                errorDescription, "Retry", "Cancel",
                new GenericPopUpFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onPositiveInteraction() {
                        // Retry repeats only the checklist request, the only request this screen
                        // makes.
                        getCheckListData(locationId);
                    }

                    @Override
                    public void onNegativeInteraction() {
                        // Cancel closes the schedule and returns to the screen beneath it.
                        finish();
                    }
                });
        // The popup is not cancelable, so only Retry or Cancel dismiss it.
        fragment.setCancelable(false);
        // commitAllowingStateLoss lets the popup be added even after the activity has saved its
        // state.
        getSupportFragmentManager().beginTransaction().add(fragment, "success").commitAllowingStateLoss();
    }
}
