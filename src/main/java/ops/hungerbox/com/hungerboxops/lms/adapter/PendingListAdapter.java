/*
 * RecyclerView adapter that shows pending leave requests, one row for each inner list of
 * LeaveDetailsDataItem. Binding derives a type badge, a day count and a date range from each
 * group. Tapping the edit view opens a confirmation popup, and its YES answer calls
 * DeleteListener.OnDeleted with the first item's opsLeavesId. updateList only swaps the data
 * reference.
 */
package ops.hungerbox.com.hungerboxops.lms.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.lms.model.LeaveDetailsDataItem;

public class PendingListAdapter extends RecyclerView.Adapter<PendingListViewHolder> {


    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Every inner list must be non-empty, because binding reads element 0. The stored order of
     * items sets the first and last dates shown.
     */
    private List<List<LeaveDetailsDataItem>> leaveDetailsData;
    private DeleteListener listener;

    /**
     * Called only after the user confirms in the popup, with the opsLeavesId of the group's first
     * item.
     */
    public interface DeleteListener{
        void OnDeleted(int id);
    }

    /**
     * context must be a FragmentActivity, because showDialogToWithdraw casts it to reach the
     * fragment manager.
     */
    public PendingListAdapter(Context context, List<List<LeaveDetailsDataItem>> leaveDetailsData, DeleteListener listener) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.leaveDetailsData = leaveDetailsData;
        this.listener = listener;
    }

    @Override
    public PendingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PendingListViewHolder(layoutInflater.inflate(R.layout.leave_list_items,parent,false));
    }

    @Override
    public void onBindViewHolder(PendingListViewHolder holder, final int position) {
        final List<LeaveDetailsDataItem> leaveDetailsDataItems = leaveDetailsData.get(position);

        // Only the first item is checked, so a group starting with "compoff" (in any case) shows
        // "CO" whatever the other items' types are.
        if(leaveDetailsDataItems.get(0).getLeaveType().equalsIgnoreCase("compoff")){
            holder.tvLeaveType.setText("CO");
        }else{
            // Distinct types are gathered case-sensitively, so "cl" and "CL" count as two. Any two
            // or more types give the fixed "CL\nEL" label. A single type such as "el" is
            // upper-cased to "EL".
            Set<String> leaveTypes = new HashSet<>();
            for(LeaveDetailsDataItem item : leaveDetailsDataItems){
                leaveTypes.add(item.getLeaveType());
            }
            if(leaveTypes.size()>1){
                holder.tvLeaveType.setText("CL\nEL");
            }else{
                holder.tvLeaveType.setText(leaveDetailsDataItems.get(0).getLeaveType().toUpperCase());
            }
        }
        holder.tvLeaveType.setTypeface(null, Typeface.BOLD);
        holder.tvDate.setText(leaveDetailsDataItems.get(0).getLeaveDate());
        holder.tvEditLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler captures this row's list, so the id sent is the one for the
                // group bound at this moment.
                showDialogToWithdraw(leaveDetailsDataItems.get(0).getOpsLeavesId());
            }
        });
        // Example: three items dated A, B and C give "3 Days" and "A to C", taken from the first
        // and last elements as stored, without sorting.
        if(leaveDetailsDataItems.size()>1){
            holder.tvNoOfDays.setText(leaveDetailsDataItems.size()+" Days");
            holder.tvDate.setText(leaveDetailsDataItems.get(0).getLeaveDate()+" to "+leaveDetailsDataItems.get(leaveDetailsDataItems.size() -1).getLeaveDate());
        }else{
            holder.tvNoOfDays.setText(leaveDetailsDataItems.size()+" Day");
            holder.tvDate.setText(leaveDetailsDataItems.get(0).getLeaveDate());
        }
    }

    /**
     * Shows a cancelable YES/NO popup. Only YES reaches the listener; NO and dismissal do nothing.
     * commitAllowingStateLoss lets the popup be added even after the activity has saved its state.
     */
    private void showDialogToWithdraw(final int id) {
        GenericPopUpFragment popUpFragment = GenericPopUpFragment.newInstance("Are you sure you want to cancel your pending leave. The leave balance will be updated within 24 hours.", "YES", "NO", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                if(PendingListAdapter.this.listener != null){
                    PendingListAdapter.this.listener.OnDeleted(id);
                }
            }

            @Override
            public void onNegativeInteraction() {

            }
        });
        popUpFragment.setCancelable(true);
        ((FragmentActivity)context).getSupportFragmentManager().beginTransaction().add(popUpFragment, "success").commitAllowingStateLoss();
    }


    @Override
    public int getItemCount() {
        return leaveDetailsData.size();
    }

    /**
     * Replaces the reference only. The caller must notify the adapter for the rows to redraw.
     */
    public void updateList(List<List<LeaveDetailsDataItem> > updatedList) {
        this.leaveDetailsData = updatedList;
    }
}
