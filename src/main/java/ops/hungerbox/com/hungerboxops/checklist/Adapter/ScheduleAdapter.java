/*
 * Lists checklist groups in a RecyclerView, with each row showing the group's name above a nested
 * vertical list of that group's sets. For each bound row, a new ScheduleDetailAdapter is built
 * from the row's set data, the shared currentTime and the row name, trimmed and lowercased.
 * updateCheckListData swaps the list and the time without notifying, so callers must refresh the
 * adapter for the rows to change.
 */
package ops.hungerbox.com.hungerboxops.checklist.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.ScheduleDetailAdapter;
import ops.hungerbox.com.hungerboxops.checklist.Adapter.viewHolder.ScheduleAdapterViewHolder;
import ops.hungerbox.com.hungerboxops.checklist.model.Checklist;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapterViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Checklist.CheckListData> checkListDataList;
    private long currentTime;
    /**
     * Holds only the nested adapter of the most recently bound row.
     */
    ScheduleDetailAdapter scheduleDetailAdapter;

    public ScheduleAdapter(Activity context, List<Checklist.CheckListData> checkListDataList, long currentTime) {
        this.activity = context;
        inflater = LayoutInflater.from(context);
        this.checkListDataList = checkListDataList;
        this.currentTime = currentTime;
    }

    @Override
    public ScheduleAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScheduleAdapterViewHolder(inflater.inflate(R.layout.activity_schedule_adapter_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ScheduleAdapterViewHolder holder, int position) {
        holder.tvScheduleTitle.setText(checkListDataList.get(position).getName());
        // Rows without a set or its data bind only the title and an empty nested list.
        if (checkListDataList.get(position).getCheckListSet() != null && checkListDataList.get(position).getCheckListSet().getCheckListSetData() != null) {
             // A new nested adapter is made on every bind. The trimmed, lowercased group name is
             // passed along, presumably for matching labels such as "weekly".
             scheduleDetailAdapter = new ScheduleDetailAdapter(activity, currentTime, checkListDataList.get(position).getCheckListSet().getCheckListSetData(), checkListDataList.get(position).getName().trim().toLowerCase());
            holder.gvSchedule.setAdapter(scheduleDetailAdapter);
            // Each bind also installs a fresh vertical LinearLayoutManager on the nested list.
            holder.gvSchedule.setLayoutManager(new LinearLayoutManager(activity));
            scheduleDetailAdapter.notifyDataSetChanged();
        } else {
            // a recycled holder must not keep the previous row's sets
            holder.gvSchedule.setAdapter(null);
        }
    }

    @Override
    public int getItemCount() {
        return checkListDataList.size();
    }

    /**
     * Replaces the data and time but calls no notify method, so the caller must call
     * notifyDataSetChanged for the rows to rebind.
     */
    public void updateCheckListData(List<Checklist.CheckListData> checkListDataList, long currentTime) {
        this.currentTime = currentTime;
        this.checkListDataList = checkListDataList;
    }
}
