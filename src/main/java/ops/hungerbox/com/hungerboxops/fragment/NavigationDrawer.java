/*
 * The side-drawer fragment. On view creation it reads the user name and location from the
 * "share_pref" preferences and shows a welcome line, the location and a version label. It then
 * fills the drawer list through a NavigationAdapter. The fragment passes itself to that adapter as
 * its DrawerOpenCloseListener, and it forwards each open or close request to the host activity
 * when the activity implements the same interface. A separate interaction listener is only used by
 * onButtonPressed and is cleared on detach.
 */
package ops.hungerbox.com.hungerboxops.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.DrawerOpenCloseListener;
import ops.hungerbox.com.hungerboxops.adapter.NavigationAdapter;

public class NavigationDrawer extends Fragment implements DrawerOpenCloseListener {
    private RecyclerView rvNavigationList;
    NavigationAdapter navigationAdapter;
    TextView tvVersion, tvUserMessage, tvDefaultLocation, tvQATestBanner;
    ImageView ivLogo;
    private OnFragmentInteractionListener mListener;

    public NavigationDrawer() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored; the result is the same as calling the empty constructor.
     */
    public static NavigationDrawer newInstance(String param1, String param2) {
        return new NavigationDrawer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        rvNavigationList = view.findViewById(R.id.rv_drawer);
        tvUserMessage = view.findViewById(R.id.tv_nav_user_message);
        tvDefaultLocation = view.findViewById(R.id.tv_nav_user_location);
        tvVersion = view.findViewById(R.id.tv_version);
        tvQATestBanner = view.findViewById(R.id.tv_qa_test_banner);
        // The preferences come from the application context in private mode. The fragment must be
        // attached, because getActivity() is dereferenced here.
        SharedPreferences sharedpreferences = getActivity().getApplicationContext().getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        String userName = sharedpreferences.getString("user_name", "");
        // When no location has been stored, the literal fallback text is shown instead.
        String locationName = sharedpreferences.getString("locationName", "India T, BLR");
        tvUserMessage.setText("Welcome "+userName);
        tvDefaultLocation.setText(locationName);
        // The list must already be looked up when this runs, because setupNavigationList sets its
        // adapter.
        setupNavigationList();
        tvVersion.setText("v" + "1.40");
        // The click listener is registered but its body is empty, so tapping the location has no
        // effect.
        tvDefaultLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The QA banner is hidden on every view creation.
        tvQATestBanner.setVisibility(View.GONE);

        return view;
    }

    private void loadCompanyLogo() {
    }

    private void setupNavigationList() {
        // The first call builds the adapter with this fragment as its open/close listener and
        // attaches it. A later call keeps the existing adapter and only asks it to redraw.
        if (navigationAdapter == null) {
            navigationAdapter = new NavigationAdapter(getActivity(), this);
            rvNavigationList.setAdapter(navigationAdapter);
        } else {
            navigationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards the uri only when a listener is set. Nothing in this fragment assigns one, so the
     * call does nothing unless mListener is set elsewhere.
     */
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

    @Override
    public void closeDrawer() {
        // Drawer control belongs to the activity. If the activity does not implement
        // DrawerOpenCloseListener, the request is silently dropped.
        if (getActivity() != null && getActivity() instanceof DrawerOpenCloseListener) {
            ((DrawerOpenCloseListener) getActivity()).closeDrawer();
        }
    }

    @Override
    public void openDrawer() {
        // Same forwarding rule as closeDrawer, applied to opening.
        if (getActivity() != null && getActivity() instanceof DrawerOpenCloseListener) {
            ((DrawerOpenCloseListener) getActivity()).openDrawer();
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
