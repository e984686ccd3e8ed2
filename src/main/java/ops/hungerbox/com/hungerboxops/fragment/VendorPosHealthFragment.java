/*
 * A dialog that fetches point-of-sale health for the company and location saved in preferences.
 * onCreateView reads the two ids, and onViewCreated binds the views and starts the GET through
 * SimpleHttpAgent. On success the progress bar is hidden, inactive and active vendors are merged
 * into one list, and updateVendorPosHealth either fills the list or shows the empty view. On error
 * the progress bar is hidden and the server message is shown as a toast.
 */
package ops.hungerbox.com.hungerboxops.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.VendorPosListAdapter;
import ops.hungerbox.com.hungerboxops.model.VendorPosHealth;
import ops.hungerbox.com.hungerboxops.model.VendorPosHealthRepsone;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class VendorPosHealthFragment extends DialogFragment {

    private OnFragmentInteractionListener mListener;

    LinearLayout noVendorFound;
    ProgressBar pbLoad;

    /**
     * Both ids default to 0 when the preferences hold no value for them.
     */
    long companyId, locationId;

    public VendorPosHealthFragment() {
        // Required empty public constructor
    }

    /**
     * The listener is stored in a field only, so a copy recreated by the system has none.
     */
    public static VendorPosHealthFragment newInstance(OnFragmentInteractionListener mListener) {
        VendorPosHealthFragment fragment = new VendorPosHealthFragment();
        fragment.mListener = mListener;
        return fragment;
    }

    RecyclerView vendorListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_vendor_pos_list, container, false);
        // The ids are read here because onViewCreated runs afterwards and builds the request URL
        // from them.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        companyId = sharedPreferences.getLong("companyId", 0);
        locationId = sharedPreferences.getLong("locationId", 0);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vendorListView = view.findViewById(R.id.vendorListView);
        noVendorFound = view.findViewById(R.id.tv_novendor);
        pbLoad = view.findViewById(R.id.pb_load);
        // The request starts only after the views are looked up, since both callbacks touch
        // pbLoad.
        getVendorPosFromServer();

    }

    private void closeAfterTimeout() {
        // The Handler posts to the looper of the calling thread and dismisses the dialog after
        // 3000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VendorPosHealthFragment.this.dismiss();
            }
        }, 3000);
    }

    private void getVendorPosFromServer() {
        String vendorPosUrl = UrlConstant.VENDOR_POS_HEALTH;
        // Fills the URL template. With companyId 5 and locationId 12, "{cid}" becomes "5" and
        // "{lid}" becomes "12".
        vendorPosUrl = vendorPosUrl.replace("{cid}", "" + companyId).replace("{lid}", "" + locationId);
        new SimpleHttpAgent<VendorPosHealthRepsone>(getActivity(), vendorPosUrl, new ResponseListener<VendorPosHealthRepsone>() {
            @Override
            public void response(VendorPosHealthRepsone result) {
                pbLoad.setVisibility(View.GONE);
                ArrayList<VendorPosHealth> vendors = new ArrayList<>();
                // Inactive entries are added before active ones, so the list runs inactive first,
                // then active.
                vendors.addAll(result.getVendorPosHealths().getVendorPosInactive());
                vendors.addAll(result.getVendorPosHealths().getVendorPosActive());
                updateVendorPosHealth(vendors);

            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String message) {
                pbLoad.setVisibility(View.GONE);
                // Errors arriving after the fragment has left its activity are dropped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }

            }
        }, VendorPosHealthRepsone.class).get();
    }

    private void updateVendorPosHealth(ArrayList<VendorPosHealth> vendorList) {
        // Results that arrive after the fragment has left its activity are ignored.
        if (getActivity() != null) {
            // The first result creates an adapter. If that result is empty, the no-vendor view is
            // shown and the adapter is never attached, so the next result takes this branch again.
            // Once an adapter is attached, later results replace its data and trigger a redraw.
            if (vendorListView.getAdapter() == null) {
                VendorPosListAdapter adapter = new VendorPosListAdapter(getActivity(), vendorList);
                if (adapter.getItemCount() == 0) {
                    noVendorFound.setVisibility(View.VISIBLE);
                    vendorListView.setVisibility(View.GONE);
                } else {
                    noVendorFound.setVisibility(View.GONE);
                    vendorListView.setVisibility(View.VISIBLE);
                    vendorListView.setAdapter(adapter);
                }
            } else {
                VendorPosListAdapter adapter = (VendorPosListAdapter) vendorListView.getAdapter();
                adapter.updateList(vendorList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reports a positive interaction, but only when a listener was given to newInstance and the
     * fragment has not yet detached.
     */
    public void onButtonPressed() {
        if (mListener != null) {
            mListener.onPositiveInteraction();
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


    public interface OnFragmentInteractionListener {

        void onNegativeInteraction();

        void onPositiveInteraction();
    }

}
