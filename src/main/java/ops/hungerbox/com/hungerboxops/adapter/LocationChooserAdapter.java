/*
 * Shows locations as checkable rows, with the row whose id equals selectedLocation checked.
 * Tapping a row records that location's id and reports its position to the LocationDialog. The
 * checkmarks on screen change only when rows are bound again, for example after
 * setSelectedLocation triggers a full refresh.
 */
package ops.hungerbox.com.hungerboxops.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.viewholders.LocationViewHolder;
import ops.hungerbox.com.hungerboxops.fragment.LocationDialog;
import ops.hungerbox.com.hungerboxops.model.Location;

public class LocationChooserAdapter extends RecyclerView.Adapter<LocationViewHolder> {

    LayoutInflater inflater;
    Activity activity;
    ArrayList<Location> locationArrayList;
    LocationDialog locationDialog;
    /**
     * This holds a location id, not a list position, and it is compared against each Location's id
     * while binding.
     */
    long selectedLocation;

    public LocationChooserAdapter(Activity activity, ArrayList<Location> locationArrayList, LocationDialog locationDialog, long selectedLocation){
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.locationArrayList = locationArrayList;
        this.locationDialog = locationDialog;
        // The passed id checks its row when the list opens.
        this.selectedLocation = selectedLocation;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.location_list_item, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, final int position) {
        Location location = locationArrayList.get(position);
        // The row label is the Location's toString() result.
        holder.ctvOccasion.setText(location.toString());
        if(location.id == selectedLocation){
            holder.ctvOccasion.setChecked(true);
        }
        else{
            // The explicit unchecked state is needed because a recycled holder would otherwise
            // keep the check from an earlier row.
            holder.ctvOccasion.setChecked(false);
        }
        holder.ctvOccasion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedLocation holds the tapped row's location id; the dialog receives the
                // position.
                selectedLocation = locationArrayList.get(position).id;
                // The position is the one captured at bind time, so it refers to the row as it was
                // when last bound.
                locationDialog.onItemSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return locationArrayList.size();
    }

    /**
     * notifyDataSetChanged rebinds every row, so exactly the rows whose id matches show as
     * checked.
     */
    public void setSelectedLocation(long selectedLocation) {
        this.selectedLocation = selectedLocation;
        notifyDataSetChanged();
    }
}
