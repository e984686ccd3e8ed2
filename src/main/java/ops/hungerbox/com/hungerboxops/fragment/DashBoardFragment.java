/*
 * Shows today's attendance for one location. newInstance stores the location id in the arguments,
 * onCreate reads it back, and onCreateView binds the views, writes the cafeteria label from shared
 * preferences and starts the fetch. A successful response goes to an adapter together with a map
 * of locations loaded from the local database, keyed by id. A failed fetch opens a popup through
 * showError, whose Retry runs the same fetch again.
 */
package ops.hungerbox.com.hungerboxops.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.AttendanceListAdapter;
import ops.hungerbox.com.hungerboxops.model.Attendance;
import ops.hungerbox.com.hungerboxops.model.AttendancesResponse;
import ops.hungerbox.com.hungerboxops.model.Location;
import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;

public class DashBoardFragment extends Fragment {

    /**
     * Read in onCreate from the arguments that newInstance sets, so a fragment recreated by the
     * system keeps it.
     */
    long locationId ;

    private OnFragmentInteractionListener mListener;
    TextView tvCafeteria ;
    RecyclerView rvAttendanceList ;
    ProgressBar pbLoad ;
    List<Location> locations ;

    AttendanceListAdapter attendanceListAdapter ;

    public DashBoardFragment() {
        // Required empty public constructor
    }

    public static DashBoardFragment newInstance(long locationId) {
        DashBoardFragment fragment = new DashBoardFragment();
        Bundle args = new Bundle();
        args.putLong("locationId", locationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance: with the plain constructor getArguments() returns
        // null and this line throws.
        locationId = getArguments().getLong("locationId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dash_board, container, false);
        tvCafeteria = rootView.findViewById(R.id.tv_cafetria);
        rvAttendanceList = rootView.findViewById(R.id.rl_attendance_list);
        pbLoad = rootView.findViewById(R.id.pb_load);
        // The views must be bound first, because both calls below use tvCafeteria and pbLoad.
        setCafeteriaText();
        // Runs on every view creation, so a fragment whose view is rebuilt fetches again.
        getAttendanceForToday(locationId);
        return rootView;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    private void setCafeteriaText() {
        // Reads the locationName key from the share_pref file. If the key is missing, the label
        // shows only the prefix.
        SharedPreferences preferences = getActivity().getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        tvCafeteria.setText("Cafe-: "+preferences.getString("locationName", ""));
    }


    private void getAttendanceForToday(long locationId) {
        // Stays visible until a callback hides it; a Retry from the error popup shows it again
        // through this same line.
        pbLoad.setVisibility(View.VISIBLE);
        AttendancesResponse.getAttendanceForLocation(getActivity(), locationId, new ResponseListener<AttendancesResponse>() {
            @Override
            public void response(AttendancesResponse data) {
                if(null != data) {
                    pbLoad.setVisibility(View.GONE);
                    updateAttendanceList(data.getAttendances());
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String message) {
                pbLoad.setVisibility(View.GONE);
                // NO_NET_CONNECTION and HTTP 408 both get the connectivity message; any other
                // status gets the generic text.
                if(statusCode == NO_NET_CONNECTION || statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ) {
                    showError("Please check your internet connection");
                }else {
                    showError("Some Error Occurred");
                }
            }
        });
    }


    private void updateAttendanceList(ArrayList<Attendance> attendances) {
        Map<Long, Location> locations = getLocations() ;
        // The response can arrive after the fragment has detached, when getActivity() is null; in
        // that case nothing is touched.
        if(null != getActivity() ) {
            // The first result builds the adapter with the location map and attaches a layout
            // manager. Later results only replace the attendance list, so the adapter keeps the
            // location map from its first build.
            if (attendanceListAdapter == null) {
                attendanceListAdapter = new AttendanceListAdapter(getActivity(), attendances, locations);
                rvAttendanceList.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvAttendanceList.setAdapter(attendanceListAdapter);
            } else {
                attendanceListAdapter.updateList(attendances);
                attendanceListAdapter.notifyDataSetChanged();
            }
        }
    }


    private Map<Long, Location> getLocations() {
        // Starts the database handler lazily with the activity before getDbHandler is used.
        if(!DbHandler.isStarted()){
            DbHandler.start(getActivity());
        }
        List<Location> storedLocations = DbHandler.getDbHandler(getActivity()).getLocations() ;
        // A null list from the database gives an empty map. With duplicate ids the later location
        // overwrites the earlier one under the same key.
        if(null != storedLocations ) {
            Map<Long, Location> locations = new HashMap<>();
            for (Location location : storedLocations) {
                locations.put(location.id, location);
            }
            return locations;
        }else {
            return new HashMap<>() ;
        }

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Retry re-runs the fetch for the same locationId, and Cancel finishes the host activity.
     * Because the popup is not cancelable, back and outside taps do not dismiss it. Committing
     * with state loss lets it show even after the activity saved state, but then it is not
     * restored. An error that arrives after detach has no activity to show it in and is dropped.
     */
    public void showError(String message) {
        if (getActivity() == null) {
            return;
        }
        GenericPopUpFragment genericPopUpFragment = GenericPopUpFragment.newInstance(message, "Retry", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                getAttendanceForToday(locationId);
            }

            @Override
            public void onNegativeInteraction() {
                getActivity().finish();
            }
        });
        genericPopUpFragment.setCancelable(false);
        getActivity().getSupportFragmentManager().beginTransaction().add(genericPopUpFragment, "success").commitAllowingStateLoss();
    }
}
