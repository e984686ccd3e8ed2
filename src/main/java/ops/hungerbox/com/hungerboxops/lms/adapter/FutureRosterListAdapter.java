/*
 * Shows a flat list mixing date headers and roster entries in one RecyclerView. getItemViewType
 * tells them apart by the object's class, onCreateViewHolder inflates the matching row layout, and
 * onBindViewHolder casts the item back to fill a header or an entry. An entry shows one of three
 * states: no roster, on leave, or the shift's company, location and 12-hour start time.
 * updateListData swaps in a new list and redraws everything.
 */
package ops.hungerbox.com.hungerboxops.lms.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.lms.model.FutureRosterDataItem;
import ops.hungerbox.com.hungerboxops.lms.model.FutureRosterDateHeader;

public class FutureRosterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    /**
     * Any element that is not a FutureRosterDateHeader must be a FutureRosterDataItem, or binding
     * throws ClassCastException.
     */
    private ArrayList<Object> futureRosterDataList;
    private Context context;
    private LayoutInflater layoutInflater;

    public FutureRosterListAdapter(Context context, ArrayList<Object> futureRosterDataList) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.futureRosterDataList = futureRosterDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new FutureRosterHeaderViewHolder(layoutInflater.inflate(R.layout.future_roster_list_header, parent, false));
        }  else {
            return new FutureRosterListViewHolder(layoutInflater.inflate(R.layout.activity_future_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class follows the view type getItemViewType chose for this position, so the
        // cast on each branch matches the list element.
        if (holder instanceof FutureRosterHeaderViewHolder) {
            setRosterHeader((FutureRosterDateHeader) futureRosterDataList.get(position), (FutureRosterHeaderViewHolder)holder);
        } else {
            setRosterData((FutureRosterDataItem) futureRosterDataList.get(position), (FutureRosterListViewHolder)holder);
        }
    }

    private void setRosterData(FutureRosterDataItem rosterDataItem, FutureRosterListViewHolder futureRosterListViewHolder) {
        // Availability is tested before leave, so an unassigned day shows the no-roster message
        // even if it is also flagged as on leave. Both message branches hide the detail block and
        // the detail branch hides the message, so a recycled row never shows both.
        if (!rosterDataItem.isAvailable()) {
            futureRosterListViewHolder.llOnLeave.setVisibility(View.VISIBLE);
            futureRosterListViewHolder.llLeaveDetail.setVisibility(View.GONE);
            futureRosterListViewHolder.ivOnLeave.setImageResource(R.drawable.question);
            futureRosterListViewHolder.tvOnLeave.setText("No Roster Assigned !");
        } else if (rosterDataItem.isOnLeave()) {
            futureRosterListViewHolder.llOnLeave.setVisibility(View.VISIBLE);
            futureRosterListViewHolder.llLeaveDetail.setVisibility(View.GONE);
            futureRosterListViewHolder.ivOnLeave.setImageResource(R.drawable.leave);
            futureRosterListViewHolder.tvOnLeave.setText("Your leave has been approved.");
        } else {
            futureRosterListViewHolder.llOnLeave.setVisibility(View.GONE);
            futureRosterListViewHolder.llLeaveDetail.setVisibility(View.VISIBLE);
            futureRosterListViewHolder.tvCompanyName.setText(rosterDataItem.getCompany().getCompanyData().getName());
            futureRosterListViewHolder.tvLocationName.setText(rosterDataItem.getLocation().getLocationData().getName());
            // Keeps the first five characters of a time such as "14:30:00", giving "14:30", which
            // get12HourFormat turns into "02:30 PM" in an English locale. A start time shorter
            // than five characters throws.
            futureRosterListViewHolder.tvStartTime.setText(get12HourFormat(rosterDataItem.getStartTime().substring(0, 5)));
        }
    }

    private void setRosterHeader(FutureRosterDateHeader futureRosterDateHeader, FutureRosterHeaderViewHolder futureRosterHeaderViewHolder) {
        futureRosterHeaderViewHolder.tvHeader.setText(futureRosterDateHeader.getHeader());
        futureRosterHeaderViewHolder.tvHeader.setTypeface(null, Typeface.BOLD);
        futureRosterHeaderViewHolder.tvHeader.setTextColor(context.getResources().getColor(R.color.text));
    }

    @Override
    public int getItemViewType(int position) {
        if (futureRosterDataList.get(position) instanceof FutureRosterDateHeader) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        return futureRosterDataList.size();
    }

    /**
     * The given list is stored as is, so later changes to it appear on the next redraw.
     */
    public void updateListData(ArrayList<Object> futureRosterDataList) {
        this.futureRosterDataList = futureRosterDataList;
        notifyDataSetChanged();
    }

    /**
     * Parses "HH:mm" and reformats it as "hh:mm a". On a parse failure it logs the error and
     * returns an empty string, which leaves the start time blank.
     */
    private String get12HourFormat(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        String frmtDate = "";
        try {
            frmtDate = sdf.format(sdf2.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return frmtDate;
    }

}
