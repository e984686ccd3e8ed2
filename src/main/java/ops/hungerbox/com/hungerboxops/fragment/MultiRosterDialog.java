/*
 * A dialog for picking among several rosters. It inflates a layout that holds a location list and
 * a close button. newInstance stores the rosters response and the selection listener on the new
 * instance. onViewCreated then wires the close button and looks up the list. Pressing close
 * finishes the host activity along with the activities below it in its task. The listener is
 * cleared on detach.
 */
package ops.hungerbox.com.hungerboxops.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.model.Roster;
import ops.hungerbox.com.hungerboxops.model.RostersResponse;

public class MultiRosterDialog extends DialogFragment {

    RostersResponse responseObject;
    RecyclerView mrLocation;
    RosterSelectedListener listener;

    Button btClose;
    public MultiRosterDialog() {
        // Required empty public constructor
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The response and listener are assigned to fields, not put in the arguments bundle. A copy
     * rebuilt by the system through the empty constructor therefore starts with both null.
     */
    public static MultiRosterDialog newInstance(RostersResponse rosters,RosterSelectedListener listener) {
        MultiRosterDialog fragment = new MultiRosterDialog();

        fragment.responseObject=rosters;
        fragment.listener=listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.multi_roster_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btClose=view.findViewById(R.id.closeButton);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        // The list is only looked up and sized here; no adapter is set on it.
        mrLocation=view.findViewById(R.id.rv_location_name);

        // Fixed size is only requested when the dialog is attached to an activity and a response
        // was supplied. Otherwise the list keeps its default sizing.
        if(getActivity()!=null && this.responseObject!=null){
            mrLocation.setHasFixedSize(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(getContext());

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener=null;
    }

    /**
     * Callback that receives the chosen roster together with the dialog it was chosen from.
     */
    public interface RosterSelectedListener {
        public void onRosterSelected(Roster roster, DialogFragment fragment);
    }

    /**
     * finishAffinity closes this activity and every activity beneath it with the same affinity in
     * the current task. getActivity() must be non-null when this runs.
     */
    public void closeActivity(){
        getActivity().finishAffinity();
    }

}
