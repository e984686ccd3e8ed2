/*
 * Shows a dialog listing a company's locations and lets the user pick one to become the stored
 * current location. newInstance keeps the listener and companyId in fields, and onCreateView wires
 * the buttons and starts the fetch. The response builds a LocationChooserAdapter that highlights
 * the stored locationId. Taps arrive through onItemSelected, which updates both the adapter
 * highlight and selectedLocation. The positive button then writes the choice to the share_pref
 * preferences and notifies the listener.
 */
package ops.hungerbox.com.hungerboxops.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.LocationChooserAdapter;
import ops.hungerbox.com.hungerboxops.model.CompanyResponse;
import ops.hungerbox.com.hungerboxops.model.Location;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;

public class LocationDialog extends DialogFragment {

    private OnLocationChangeListener mListener;
    Button btPositiveButton;
    Button btNegativeButton;
    RecyclerView rvLocations;
    String locationName;
    long locationId;
    long companyId;
    private LocationChooserAdapter locationChooserAdapter;
    private ProgressBar pbLocationLoader;
    private ArrayList<Location> locationsList;
    Location selectedLocation;

    /**
     * The listener and companyId are plain fields rather than arguments, set before the dialog is
     * shown.
     */
    public static LocationDialog newInstance(long companyId, OnLocationChangeListener listener) {
        LocationDialog fragment = new LocationDialog();
        fragment.mListener = listener;
        fragment.companyId = companyId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_location_dialog, container, false);
        rvLocations = view.findViewById(R.id.rv_location);
        btPositiveButton = view.findViewById(R.id.bt_location_positive);
        btNegativeButton = view.findViewById(R.id.bt_location_negative);
        pbLocationLoader = view.findViewById(R.id.pb_location);
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        // Defaults apply when nothing is stored; locationId only decides which row starts
        // highlighted.
        locationName = sharedPreferences.getString("locationName", "India T, BLR");
        locationId = sharedPreferences.getLong("locationId", 1);
        btPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing picked, the click is ignored and the dialog stays open. The
                // highlighted row from updateListWithLocations does not set selectedLocation, so a
                // tap is needed first.
                if (selectedLocation != null) {
                    // apply() writes to disk asynchronously, but the new values are visible in
                    // memory at once, before the listener runs.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("locationId", selectedLocation.id);
                    editor.putString("locationName", selectedLocation.name);
                    editor.apply();
                    if (mListener != null) {
                        mListener.onLocationChanged(selectedLocation.id, selectedLocation.name);
                    }
                    dismiss();
                }
            }
        });

        btNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLocationCancel();
                }
                dismiss();
            }
        });

        getLocations();

        return view;
    }


    public void getLocations() {
        // Returns early when detached because the request needs an activity context.
        if (getActivity() == null) return;
        CompanyResponse.getCompanyDataFor(getActivity(), companyId, new ResponseListener<CompanyResponse>() {
            @Override
            public void response(CompanyResponse response) {
                pbLocationLoader.setVisibility(View.GONE);
                updateListWithLocations(response.company.locationResponse.locations);
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String message) {
                // A failed fetch only hides the loader, leaving the list empty.
                pbLocationLoader.setVisibility(View.GONE);
            }
        });


    }


    private void updateListWithLocations(ArrayList<Location> loc) {
        if (getActivity() == null || loc == null) {
            return;
        }
        this.locationsList = loc;
        // Stays 0 unless the stored id appears in the list. For example, stored id 7 with ids 3
        // and 7 gives 7, and with ids 3 and 5 gives 0.
        long selectedLocationId = 0;
        for (Location location : loc) {
            if (location.id == locationId) {
                selectedLocationId = location.id;
                break;
            }
        }

        // Rebuilt on every response, with the dialog itself handed to the adapter along with the
        // highlighted id.
        locationChooserAdapter = new LocationChooserAdapter(getActivity(), loc, this, selectedLocationId);
        rvLocations.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLocations.setAdapter(locationChooserAdapter);
    }

    private void setSelectedLocation(Location location) {
        selectedLocation = location;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the buttons skip their callbacks after detach.
        mListener = null;
    }


    public interface OnLocationChangeListener {
        void onLocationChanged(long locationId, String locationName);

        void onLocationCancel();
    }

    /**
     * position indexes locationsList, so it must match the list given to the adapter; calls made
     * before the list loads are ignored.
     */
    public void onItemSelected(int position) {
        if (locationsList != null) {
            Location location = locationsList.get(position);
            locationChooserAdapter.setSelectedLocation(location.id);
            setSelectedLocation(location);
        }
    }
}
