/*
 * Backs an expandable list where each group is a header string such as "Pending Leave" or
 * "Approved Leave" and each child is a run of leave days drawn as one card. The constructor reads
 * attendance and roster flags from the "share_pref" preferences once, and getTodayDate uses them
 * to find the earliest date an approved leave can still be withdrawn from. Tapping an approved
 * card toggles the shared deleteIconLeaveId and rebinds the list, so only cards whose first day
 * has that id show the delete icon. The delete and pending-cancel buttons both go through
 * showDialogToWithdraw, which reports a YES answer to the DeleteListener with status 2 or 1.
 */
package ops.hungerbox.com.hungerboxops.lms.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.lms.model.LeaveDetailsDataItem;

public class ApprovedListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<String> listHeader;
    /**
     * Keyed by header text. Every header in listHeader needs an entry here, because the count and
     * child lookups call size() and get() on the result directly. Each inner list holds the leave
     * days of one card, in the order they are shown as a range.
     */
    private HashMap<String, List<List<LeaveDetailsDataItem>>> listData;
    /**
     * Id of the card whose delete icon is shown. -1 means none, and only values above 0 ever show
     * an icon.
     */
    private int deleteIconLeaveId = -1;
    private DeleteListener deleteListener;
    /**
     * These three are read once in the constructor, so later changes to the preferences only take
     * effect in a new adapter.
     */
    private final boolean attendanceAlreadyMarked;
    private final long attendanceStartTime;
    private final boolean noRosterData;

    public ApprovedListAdapter(Context context, ArrayList<String> listHeader, HashMap<String, List<List<LeaveDetailsDataItem>>> listData, DeleteListener deleteListener) {
        this.context = context;
        this.listData = listData;
        this.listHeader = listHeader;
        this.deleteListener = deleteListener;
        SharedPreferences sharedPreferences = context.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        attendanceAlreadyMarked = sharedPreferences.getBoolean("attendance_already_marked",false);
        // Stored in seconds, and getTodayDate multiplies it by 1000 before comparing it with the
        // clock. A missing value reads as 0.
        attendanceStartTime = sharedPreferences.getLong("roster_start_time",0);
        noRosterData = sharedPreferences.getBoolean("no_roster_data",false);
    }

    @Override
    public int getGroupCount() {
        return this.listHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.listData.get(this.listHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.listData.get(this.listHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, not leave ids, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        String headerTitle = (String) getGroup(groupPosition);
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.leave_type_header, null);
        }
        TextView textView = view.findViewById(R.id.tv_active_vendor);
        // Styling is reapplied on every bind because recycled header views also arrive here.
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextColor(context.getResources().getColor(R.color.grey));
        textView.setText(headerTitle);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // Each child is a list of days. Everything below reads its first element, so an empty
        // inner list would throw.
        final List<LeaveDetailsDataItem> leaveData = (List<LeaveDetailsDataItem>) getChild(groupPosition, childPosition);
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.leave_approved_list, viewGroup, false);
        }
        TextView tvEditLeave = view.findViewById(R.id.tv_edit_leave);
        TextView tvLeaveType = view.findViewById(R.id.leave_type);
        CardView cvLeave = view.findViewById(R.id.cv_leave);
        TextView tvDate = view.findViewById(R.id.tv_date);
        TextView tvNoOfDays = view.findViewById(R.id.tv_no_of_days);
        ImageView ivDeleteButton = view.findViewById(R.id.iv_delete);

        tvDate.setText(leaveData.get(0).getLeaveDate());
        tvLeaveType.setTypeface(null, Typeface.BOLD);
        // Only the first day's type is checked for comp-off. Otherwise the distinct types across
        // all days decide the label: for example, two CL days and one EL day give a set of size 2
        // and the two-line label.
        if (leaveData.get(0).getLeaveType().equalsIgnoreCase("compoff")) {
            tvLeaveType.setText("CO");
        } else {
            Set<String> leaveTypes = new HashSet<>();
            for (LeaveDetailsDataItem item : leaveData) {
                leaveTypes.add(item.getLeaveType());
            }
            if (leaveTypes.size() > 1) {
                tvLeaveType.setText("CL\nEL");
            } else {
                tvLeaveType.setText(leaveData.get(0).getLeaveType().toUpperCase());
            }
        }
        // This overrides the date set above. The range uses the first and last elements as given,
        // so the inner list must already be in date order. For example, three days show "3 Days"
        // and "first to last".
        if (leaveData.size() > 1) {
            tvNoOfDays.setText(leaveData.size() + " Days");
            tvDate.setText(leaveData.get(0).getLeaveDate() + " to " + leaveData.get(leaveData.size()-1).getLeaveDate());
        } else {
            tvNoOfDays.setText(leaveData.size() + " Day");
            tvDate.setText(leaveData.get(0).getLeaveDate());
        }
        // Each branch sets colour, edit visibility and enabled state, so a recycled view never
        // keeps another group's state. A disabled card gets no click callback, so only approved
        // cards can toggle the delete icon. Any header other than the two named ones gets the red,
        // disabled case.
        if (listHeader.get(groupPosition).equalsIgnoreCase("Pending Leave")) {
            tvLeaveType.setBackgroundColor(context.getResources().getColor(R.color.light_orange));
            tvEditLeave.setVisibility(View.VISIBLE);
            cvLeave.setEnabled(false);
        } else if (listHeader.get(groupPosition).equalsIgnoreCase("Approved Leave")) {
            tvLeaveType.setBackgroundColor(context.getResources().getColor(R.color.green_light));
            tvEditLeave.setVisibility(View.GONE);
            cvLeave.setEnabled(true);
        } else {
            tvLeaveType.setBackgroundColor(context.getResources().getColor(R.color.red));
            tvEditLeave.setVisibility(View.GONE);
            cvLeave.setEnabled(false);
        }

        // The > 0 check keeps the -1 "none" value from matching any leave.
        if (deleteIconLeaveId > 0 && leaveData.get(0).getOpsLeavesId() == deleteIconLeaveId) {
            ivDeleteButton.setVisibility(View.VISIBLE);
        } else {
            ivDeleteButton.setVisibility(View.GONE);
        }

        // A new listener is set on every bind and captures this card's leaveData, replacing the
        // one from the view's previous use.
        cvLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date leaveDate = dateFormat.parse(leaveData.get(0).getLeaveDate());
                    Date todayDate = dateFormat.parse(getTodayDate());
                    // Without roster data, the leave must fall strictly after the real current
                    // date, which is reformatted here to drop the time of day. With roster data,
                    // it only needs to be on or after getTodayDate, which may already be tomorrow.
                    if(noRosterData){
                        if(leaveDate.compareTo(dateFormat.parse(dateFormat.format(new Date()))) > 0){
                            // Tapping the card that already shows the icon hides it. Tapping
                            // another card moves the icon there.
                            if(deleteIconLeaveId == leaveData.get(0).getOpsLeavesId()){
                                deleteIconLeaveId = -1;
                            } else {
                                deleteIconLeaveId = leaveData.get(0).getOpsLeavesId();
                            }

                        }else {
                            deleteIconLeaveId = -1;
                        }

                    }else if (leaveDate.compareTo(todayDate) > -1) {
                        if (deleteIconLeaveId == leaveData.get(0).getOpsLeavesId()) {
                            deleteIconLeaveId = -1;
                        } else {
                            deleteIconLeaveId = leaveData.get(0).getOpsLeavesId();
                        }
                    } else {
                        deleteIconLeaveId = -1;
                    }
                } catch (ParseException e) {
                    // On a parse failure the icon state stays as it was, but the list is still
                    // refreshed below.
                    e.printStackTrace();
                }
                // Rebinds every card so the previous holder of the icon hides it and the new one
                // shows it.
                notifyDataSetChanged();
            }
        });

        ivDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 2 marks an approved leave being cancelled; the pending path below passes
                // 1.
                showDialogToWithdraw(leaveData.get(0).getOpsLeavesId(), 2, "Are you sure you want to cancel your approved leave. The leave balance will be updated within 24 hours.");
            }
        });

        tvEditLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogToWithdraw(leaveData.get(0).getOpsLeavesId(), 1, "Are you sure you want to cancel your pending leave. The leave balance will be updated within 24 hours.");
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * status is passed on to DeleteListener. context must be a FragmentActivity or the
     * cast throws ClassCastException. commitAllowingStateLoss lets this run after state is saved,
     * but the dialog may then be lost on restore.
     */
    private void showDialogToWithdraw(int opsLeavesId, int status, String message){
        GenericPopUpFragment genericPopUpFragment = GenericPopUpFragment.newInstance(
                message,
                "YES", "NO",
                new GenericPopUpFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onPositiveInteraction() {
                        if (deleteListener != null) {
                            // Fires only on YES. NO or dismissing the dialog leaves the adapter
                            // unchanged.
                            deleteListener.OnDeleted(opsLeavesId, status);
                        }

                    }

                    @Override
                    public void onNegativeInteraction() {

                    }
                });
        genericPopUpFragment.setCancelable(true);
        FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(genericPopUpFragment, "success").commitAllowingStateLoss();
    }

    /**
     * Receives the leave id of the card's first day and the status: 1 for pending, 2 for approved.
     */
    public interface DeleteListener {
        void OnDeleted(int opsLeaveId, int status);
    }

    /**
     * The given collections are stored as they are. deleteIconLeaveId is kept, so an open icon stays if
     * the same id is still listed.
     */
    public void updateList(ArrayList<String> listHeader, HashMap<String, List<List<LeaveDetailsDataItem>>> listData){
        this.listHeader = listHeader;
        this.listData = listData;
        notifyDataSetChanged();
    }

    /**
     * Returns a "yyyy-MM-dd" string so the click handler can parse it back with the same pattern.
     */
    public String getTodayDate() {
        Date toDay = new Date();
        // Once attendance is marked or the roster starts within an hour, the working day counts as tomorrow
        if(attendanceAlreadyMarked || ((attendanceStartTime * 1000) - Calendar.getInstance().getTimeInMillis()) <= (60*60*1000) ){
            Calendar c = Calendar.getInstance();
            c.setTime(toDay);
            c.add(Calendar.DATE, 1);
            toDay = c.getTime();
        }

        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd");
        return dtf.format(toDay);
    }
}
