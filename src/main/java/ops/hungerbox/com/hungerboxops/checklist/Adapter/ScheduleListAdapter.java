/*
 * Lists the time slots of checklist sets in a BaseAdapter, one row per set. Each row has five text
 * views, and getView shows only the one that matches the slot: active now, not yet started, or,
 * once ended, not filled, partially filled or completed. getCount and getView read data, which
 * only the constructor taking a list of sets assigns. Only the active view opens the question
 * screen, passing the set id. The other views show a toast describing the slot's state.
 */
package ops.hungerbox.com.hungerboxops.checklist.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.checklist.activity.CheckListQuestionActivity;
import ops.hungerbox.com.hungerboxops.checklist.model.Checklist;
import ops.hungerbox.com.hungerboxops.util.DateTimeUtil;

public class ScheduleListAdapter extends BaseAdapter {

	private List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData.ChecklistQuestionSetList.CheckListSetData> data;
	private List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData> arraySetDataList;
	private Context context;
	private long currentTime;
	/**
	 * Checked with a case-sensitive contains for "weekly", so callers should pass a lowercase
	 * name.
	 */
	private String missionType;
	
	public ScheduleListAdapter(Context context, long currentTime, List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData> arraySetDataList, String missionType) {
		this.context = context;
		this.arraySetDataList = arraySetDataList;
		this.missionType = missionType;
		this.currentTime = currentTime;
	}

	public ScheduleListAdapter(Activity context, long currentTime, List<Checklist.CheckListData.CheckListArraySet.CheckListArraySetData.ChecklistQuestionSetList.CheckListSetData> data, String missionType) {
		this.context = context;
		this.data = data;
		this.missionType = missionType;
		this.currentTime = currentTime;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Reuses the recycled row when one is given, and inflates the layout only when there is
		// none.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			if (inflater != null)
				v = inflater.inflate(R.layout.textview_schedule, parent, false);
		}

		TextView tvTime = v.findViewById(R.id.tv_time);
		TextView tvTimeActive = v.findViewById(R.id.tv_time_active);
		TextView tvTimeNotCompleted = v.findViewById(R.id.tv_time_not_completed);
		TextView tvTimePartiallyCompleted = v.findViewById(R.id.tv_time_partially_completed);
		TextView tvTimeCompleted = v.findViewById(R.id.tv_time_completed);

		// Declared final so the click listeners below can capture them.
		final int totalFilledQuestion = data.get(position).getTotal_filled_questions();
		final int totalQuestion = data.get(position).getTotal_questions();
		long start_time = data.get(position).getStart_time();
		long end_time = data.get(position).getEnd_time();

		String time;
		// Weekly sets show dates. Others show the part before the first comma of each formatted
		// time, joined by "-" with no spaces.
		if (missionType.contains("weekly")){
			time = DateTimeUtil.getDateStringFor(start_time) + " - " + DateTimeUtil.getDateStringFor(end_time);
		} else {
			time = DateTimeUtil.getTimeStringFor(start_time).split(",")[0] + "-" + DateTimeUtil.getTimeStringFor(end_time).split(",")[0];
		}
		

		// A recycled row may show another slot's state: every state view is hidden before the
		// one for this slot is shown.
		tvTime.setVisibility(View.GONE);
		tvTimeActive.setVisibility(View.GONE);
		tvTimeNotCompleted.setVisibility(View.GONE);
		tvTimePartiallyCompleted.setVisibility(View.GONE);
		tvTimeCompleted.setVisibility(View.GONE);

		// Start and end are in seconds and currentTime is in milliseconds, hence the * 1000. Both
		// bounds are exclusive: with start 100, a currentTime of exactly 100000 is neither active
		// nor upcoming, so it falls through to the fill checks.
		if (currentTime > start_time * 1000 && currentTime < end_time * 1000) {
			tvTimeActive.setText(time);
			tvTimeActive.setVisibility(View.VISIBLE);
		} else if (currentTime < start_time * 1000) {
			tvTime.setText(time);
			tvTime.setVisibility(View.VISIBLE);
		} else if (totalFilledQuestion == 0) {
			tvTimeNotCompleted.setText(time);
			tvTimeNotCompleted.setVisibility(View.VISIBLE);
		} else if (totalFilledQuestion < totalQuestion) {
			tvTimePartiallyCompleted.setText(time);
			tvTimePartiallyCompleted.setVisibility(View.VISIBLE);
		} else {
			tvTimeCompleted.setText(time);
			tvTimeCompleted.setVisibility(View.VISIBLE);
		}

		// All five listeners are set on every bind, replacing those left from a recycled row's
		// earlier position. Only the visible view can receive taps.
		tvTimeActive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compares the counts captured at bind time. A set with more filled than total
				// questions therefore still opens the question screen.
				if (totalFilledQuestion == totalQuestion) {
					Toast.makeText(context, "All question are already answered!", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context, CheckListQuestionActivity.class);
					// Reads the set id from data at click time, using the position captured when
					// the row was bound.
					intent.putExtra("question_id", data.get(position).getChecklist_set_id());
					context.startActivity(intent);
				}
			}
		});

		tvTimeCompleted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "The checklist had been filled", Toast.LENGTH_SHORT).show();
			}
		});

		tvTimePartiallyCompleted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "The checklist had been partially filled", Toast.LENGTH_SHORT).show();
			}
		});

		tvTimeNotCompleted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "The checklist was not filled", Toast.LENGTH_SHORT).show();
			}
		});

		tvTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "This checklist will open soon", Toast.LENGTH_SHORT).show();
			}
		});

		return v;
	}

}
