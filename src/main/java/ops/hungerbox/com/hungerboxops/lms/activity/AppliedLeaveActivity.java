/*
 * Shows the user's leave balances and applied leaves, and lets them withdraw a leave or go on to
 * apply for comp-off. Each onResume fetches the leave data. The response sets the three balance
 * bars and, through setUpAppliedLeaveData, sorts applied leaves by status into the expandable
 * list. That same pass fills alreadyApplied with the dates of pending and approved leaves, which
 * navigateToNextActivity hands to CompOffApplicationActivity together with compOffCount. A delete
 * in the list posts a status change and, on success, fetches the data again so the screen matches
 * the server.
 */
package ops.hungerbox.com.hungerboxops.lms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSerializer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.lms.adapter.ApprovedListAdapter;
import ops.hungerbox.com.hungerboxops.lms.adapter.PendingListAdapter;
import ops.hungerbox.com.hungerboxops.lms.model.AppliedLeavesDataItem;
import ops.hungerbox.com.hungerboxops.lms.model.LeaveDetailsDataItem;
import ops.hungerbox.com.hungerboxops.lms.model.LeavesData;
import ops.hungerbox.com.hungerboxops.lms.model.LeavesDataResponse;
import ops.hungerbox.com.hungerboxops.lms.model.RejectLeave;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.util.AppUtil;

public class AppliedLeaveActivity extends AppCompatActivity {

    ProgressBar pbEarnedLeave;
    ProgressBar pbCasualLeave;
    ProgressBar pbCompOffLeave;
    ProgressBar pbLoad;
    /**
     * Set from the latest leave data response and read when opening the comp-off screen, so it
     * stays 0 until the first response arrives.
     */
    int compOffCount = 0;
    TextView tvEarnedLeave;
    TextView tvCasualLeave;
    TextView tvCompOffLeave;
    Button btCompOffApply;
    Toolbar toolbar;
    TextView tvTitle;
    ExpandableListView elApprovedList;
    PendingListAdapter pendingListAdapter;
    ApprovedListAdapter approvedListAdapter;
    TextView tvEarnedLeaveTitle;
    LinearLayout llEarnedLeave;
    /**
     * Dates of pending and approved leaves, emptied at the start of each fetch and refilled from
     * the response; they must be year, month and day text joined by "-", since
     * CompOffApplicationActivity parses them that way.
     */
    ArrayList<String> alreadyApplied = new ArrayList<>();
    /**
     * Kept so a popup shown on an earlier resume can be dismissed before a new one is shown.
     */
    GenericPopUpFragment automaticTimePopUpFragment;
    TextView tvLeaveYearTitle;
    RecyclerView rvPendingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applied_leave);
        pbEarnedLeave = findViewById(R.id.pb_earned_leave);
        pbCasualLeave = findViewById(R.id.pb_cl_leave);
        pbCompOffLeave = findViewById(R.id.pb_comp_off);
        pbLoad = findViewById(R.id.pb_load);
        tvEarnedLeave = findViewById(R.id.tv_earned_leave_complete);
        tvCasualLeave = findViewById(R.id.tv_casual_leave_complete);
        tvCompOffLeave = findViewById(R.id.tv_comp_off_complete);
        btCompOffApply = findViewById(R.id.bt_comp_off_apply);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        elApprovedList = findViewById(R.id.el_approved_list);
        tvEarnedLeaveTitle = findViewById(R.id.tv_earned_leave);
        llEarnedLeave = findViewById(R.id.ll_earned_leave);
        tvLeaveYearTitle = findViewById(R.id.tv_leave_year_title);
        tvTitle.setText("Manage Leaves");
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
        btCompOffApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToNextActivity();
            }
        });

        // Raises the loading spinner above its sibling views so it stays visible over the lists
        // while a request runs.
        pbLoad.bringToFront();

        // The year comes from the device clock when the screen is created and is not refreshed on
        // resume.
        tvLeaveYearTitle.setText("Leave Balance " + Calendar.getInstance().get(Calendar.YEAR));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means that returning here after a successful comp-off
        // application shows the updated balance and list.
        getUserLeaveData();
        if (!AppUtil.isTimeAutomatic(getApplicationContext())) {
            // Dismisses a popup left from an earlier resume so popups do not stack; a failed
            // dismiss is only logged.
            if (automaticTimePopUpFragment != null) {
                try {
                    automaticTimePopUpFragment.dismiss();
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }

            // Shown whenever the device is not on automatic time, so the check repeats on every
            // resume until it is.
            automaticTimePopUpFragment = AppUtil.showAutomaticTimePopUp(this);

        }
    }

    private void getUserLeaveData() {
        String url = UrlConstant.LEAVE_DATA;

        pbLoad.setVisibility(View.VISIBLE);
        // Cleared before the request so dates from an earlier response do not pile up; until the
        // response arrives, the comp-off screen would receive an empty list.
        alreadyApplied = new ArrayList<>();
        new SimpleHttpAgent<>(getApplicationContext(), url,
                new ResponseListener<LeavesDataResponse>() {
                    @Override
                    public void response(LeavesDataResponse response) {
                        pbLoad.setVisibility(View.GONE);
                        // A null response or missing leave data only hides the spinner; the
                        // balances and list keep what they showed before.
                        if (response != null && response.getLeavesData() != null) {
                            setUserLeaveData(response.getLeavesData());
                        }
                    }
                }, new ContextErrorListener() {
            @Override
            public void handleError(int code, String error) {
                pbLoad.setVisibility(View.GONE);
                // Only no-connection and timeout errors are reported; any other error just hides
                // the spinner.
                if (code == NO_NET_CONNECTION || code == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        }, LeavesDataResponse.class).get();

    }

    private void setUserLeaveData(LeavesData leaveData) {
        // Fixed bar scales of 12, 1 and 30 days. A count above its maximum fills the bar: an
        // earned-leave count of 15 shows a full bar while the text reads 15.
        pbEarnedLeave.setMax(12);
        pbCasualLeave.setMax(1);
        pbCompOffLeave.setMax(30);

        compOffCount = leaveData.getCompoffCount();

        pbEarnedLeave.setProgress(leaveData.getElCount());
        pbCasualLeave.setProgress(leaveData.getClCount());
        pbCompOffLeave.setProgress(compOffCount);

        tvEarnedLeave.setText("" + leaveData.getElCount());
        tvCasualLeave.setText("" + leaveData.getClCount());
        tvCompOffLeave.setText("" + compOffCount);

        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no
        // comp-off to apply.
        if (compOffCount == 0) {
            btCompOffApply.setVisibility(View.INVISIBLE);
        } else {
            btCompOffApply.setVisibility(View.VISIBLE);
        }

        // Earned-leave views are only ever made visible here, for FTE employees; nothing here
        // hides them, so other types keep whatever visibility the layout gives.
        if (leaveData.getEmpType().equalsIgnoreCase("FTE")) {
            tvEarnedLeaveTitle.setVisibility(View.VISIBLE);
            llEarnedLeave.setVisibility(View.VISIBLE);
        }

        // The list is hidden when the applied leaves, their data list or that list's entries are
        // missing, so a list from an earlier fetch does not linger.
        if (leaveData.getAppliedLeaves() != null) {
            if (leaveData.getAppliedLeaves().getAppliedLeavesData() != null) {
                if (leaveData.getAppliedLeaves().getAppliedLeavesData().size() > 0) {
                    setUpAppliedLeaveData(leaveData.getAppliedLeaves().getAppliedLeavesData());
                } else {
                    elApprovedList.setVisibility(View.GONE);
                }
            } else {
                elApprovedList.setVisibility(View.GONE);
            }
        } else {
            elApprovedList.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the expandable list groups and adds leave dates to alreadyApplied; each applied leave
     * adds its list of day entries as one child of its status group.
     */
    private void setUpAppliedLeaveData(List<AppliedLeavesDataItem> data) {

        List<List<LeaveDetailsDataItem>> pendingLeaveDetailItems = new ArrayList<>();
        List<List<LeaveDetailsDataItem>> approvedLeaveDetailItems = new ArrayList<>();
        List<List<LeaveDetailsDataItem>> rejectedLeaveDetailItems = new ArrayList<>();
        List<LeaveDetailsDataItem> leaveDetailsDataItemList;
        for (AppliedLeavesDataItem appliedLeavesDataItem : data) {
            // Status is matched case-insensitively. Any status other than pending or approved goes
            // to the "Rejected Leave" group, and its dates are not added to alreadyApplied, so
            // those days stay open for a new comp-off application.
            if (appliedLeavesDataItem.getStatus().equalsIgnoreCase("pending")) {
                leaveDetailsDataItemList = appliedLeavesDataItem.getLeaveDetails().getLeaveDetailsData();
                pendingLeaveDetailItems.add(leaveDetailsDataItemList);
                for (LeaveDetailsDataItem item : leaveDetailsDataItemList) {
                    alreadyApplied.add(item.getLeaveDate());
                }
            } else if (appliedLeavesDataItem.getStatus().equalsIgnoreCase("approved")) {
                leaveDetailsDataItemList = appliedLeavesDataItem.getLeaveDetails().getLeaveDetailsData();
                approvedLeaveDetailItems.add(leaveDetailsDataItemList);
                for (LeaveDetailsDataItem item : leaveDetailsDataItemList) {
                    alreadyApplied.add(item.getLeaveDate());
                }
            } else {
                rejectedLeaveDetailItems.add(appliedLeavesDataItem.getLeaveDetails().getLeaveDetailsData());
            }

        }

        if (data.size() > 0) {
            elApprovedList.setVisibility(View.VISIBLE);
            elApprovedList.setChildDivider(getResources().getDrawable(R.color.white));
            ArrayList<String> title = new ArrayList<>();
            HashMap<String, List<List<LeaveDetailsDataItem>>> appliedLeaveDetailData = new HashMap<>();

            // Groups appear in the fixed order pending, approved, rejected, and only when
            // non-empty; each title is also its map key. For example, two pending leaves and one
            // cancelled leave give the titles "Pending Leave" and "Rejected Leave".
            if (pendingLeaveDetailItems.size() > 0) {
                title.add("Pending Leave");
                appliedLeaveDetailData.put(title.get(title.size() - 1), pendingLeaveDetailItems);
            }
            if (approvedLeaveDetailItems.size() > 0) {
                title.add("Approved Leave");
                appliedLeaveDetailData.put(title.get(title.size() - 1), approvedLeaveDetailItems);
            }
            if (rejectedLeaveDetailItems.size() > 0) {
                title.add("Rejected Leave");
                appliedLeaveDetailData.put(title.get(title.size() - 1), rejectedLeaveDetailItems);
            }

            // The adapter is created on the first non-empty response and reused afterwards, so
            // later fetches replace its titles and data without rebuilding it; its delete callback
            // is the only caller of sendResponseToServer.
            if (approvedListAdapter == null) {
                approvedListAdapter = new ApprovedListAdapter(this, title, appliedLeaveDetailData, new ApprovedListAdapter.DeleteListener() {
                    @Override
                    public void OnDeleted(int opsLeaveId, int status) {
                        sendResponseToServer(opsLeaveId, status);
                    }
                });
                elApprovedList.setAdapter(approvedListAdapter);

            } else {
                approvedListAdapter.updateList(title, appliedLeaveDetailData);
                approvedListAdapter.notifyDataSetChanged();
            }
        } else {
            elApprovedList.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the given status flag for one leave, with its id filled into the URL's {old}
     * placeholder, then fetches the leave data again on success so the list and balances update.
     */
    private void sendResponseToServer(int id, int flag) {
        String url = UrlConstant.REJECT_LEAVE;
        url = url.replace("{old}", "" + id);

        RejectLeave rejectLeave = new RejectLeave();
        rejectLeave.setStatusFlag(flag);

        pbLoad.setVisibility(View.VISIBLE);
        new SimpleHttpAgent<>(
                getApplicationContext(),
                url,
                new ResponseListener<RejectLeave>() {
                    @Override
                    public void response(RejectLeave response) {
                        pbLoad.setVisibility(View.GONE);
                        if (response != null) {
                            // Only a success value of 1 refreshes the data and shows the toast;
                            // any other value just hides the spinner.
                            if (response.getSuccess() == 1) {
                                getUserLeaveData();
                                Toast.makeText(getApplicationContext(), "Leave Deleted Successfully", Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }
            }
        },
                RejectLeave.class).post(rejectLeave, new HashMap<String, JsonSerializer>());
    }

    /**
     * The next screen caps its selection with this balance and leaves these dates out of a
     * selected range.
     */
    private void navigateToNextActivity() {
        Intent intent = new Intent(getApplicationContext(), CompOffApplicationActivity.class);
        intent.putExtra("comp_off_count", compOffCount);
        intent.putExtra("already_applied", alreadyApplied);
        startActivity(intent);
    }

}
