/*
 * Lists checklist sets, each row showing the set's name and a nested view. The nested view's
 * ScheduleListAdapter is built from that set's question data, using the shared currentTime and
 * missionType. A new nested adapter is created on every bind, so a row reflects the values held
 * when it was last bound. updateCheckListData swaps the list and the time without notifying
 * RecyclerView, so the caller must request a redraw for the change to appear.
 */
package ops.hungerbox.com.hungerboxops.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.viewholders.ScheduleDetailViewHolder;
import ops.hungerbox.com.hungerboxops.checklist.Adapter.ScheduleListAdapter;
import ops.hungerbox.com.hungerboxops.checklist.model.Checklist;

public class ScheduleDetailAdapter extends RecyclerView.Adapter<ScheduleDetailViewHolder> {
    private List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData> checkListSetData;
    private LayoutInflater inflater;
    private Activity activity;
    private long currentTime;
    private String missionType;

    /**
     * The list must be non-null, since getItemCount calls size() on it.
     */
    public ScheduleDetailAdapter(Activity activity, long currentTime, List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData> checkListSetData, String missionType){
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.checkListSetData = checkListSetData;
        this.currentTime = currentTime;
        this.missionType = missionType;
    }

    @NonNull
    @Override
    public ScheduleDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.schedule_detail_view_layout,parent,false);
        return new ScheduleDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleDetailViewHolder holder, int position) {
        Checklist.CheckListData.CheckListArraySet.CheckListArraySetData checkListSetData = this.checkListSetData.get(position);
        holder.tvName.setText(checkListSetData.getName());

        ScheduleListAdapter scheduleListAdapter;
        // Rebuilt on every bind from the set at this position, with currentTime and missionType
        // passed through unchanged.
        scheduleListAdapter = new ScheduleListAdapter(activity,currentTime, checkListSetData.getChecklistQuestionSetList().getCheckListSetData(), missionType);
        holder.gvSchedule.setAdapter(scheduleListAdapter);
    }

    @Override
    public int getItemCount() {
        return checkListSetData.size();
    }

    /**
     * Both fields are replaced together, and rows already on screen keep their old nested adapters
     * until they are bound again.
     */
    public void updateCheckListData(List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData> checkListData, long currentTime){
        this.currentTime = currentTime;
        checkListSetData = checkListData;

    }
}
