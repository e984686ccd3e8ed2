/*
 * Fragment that builds the side menu panel. On view creation it inflates the layout, fills a
 * greeting and a location label from the app's private shared preferences, sets a version label,
 * hides a banner and attaches a NavigationAdapter to the list. The fragment passes itself to that
 * adapter as a DrawerOpenCloseListener. Its closeDrawer and openDrawer relay each request to the
 * host activity when that activity implements the same interface, so calls made through this
 * listener reach the drawer only while the fragment is attached.
 */
package ops.hungerbox.com.hungerboxops.lms.adapter;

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

public class NavigationDrawer extends Fragment implements DrawerOpenCloseListener {





    private RecyclerView rvNavigationList;

    ImageView ivLogo;
    TextView tvVersion,tvUserMessage;
    /**
     * Created on the first setupNavigationList call and kept, so later calls reuse the same
     * instance.
     */
    NavigationAdapter navigationAdapter;

    private OnFragmentInteractionListener mListener;
    TextView tvDefualtLocation, tvQATestBanner;

    public NavigationDrawer() {
        // Required empty public constructor
    }


    public static NavigationDrawer newInstance(String param1, String param2) {
        NavigationDrawer fragment = new NavigationDrawer();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        rvNavigationList = v.findViewById(R.id.rv_drawer);
        tvUserMessage = v.findViewById(R.id.tv_nav_user_message);
        tvDefualtLocation = v.findViewById(R.id.tv_nav_user_location);
        tvVersion = v.findViewById(R.id.tv_version);
        tvQATestBanner = v.findViewById(R.id.tv_qa_test_banner);
        // getActivity() is non-null only while the fragment is attached, which holds during
        // onCreateView. The "share_pref" file is read, never written, here.
        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        // A missing user_name yields an empty string, so the greeting becomes "Welcome " with a
        // trailing space.
        String name = prefs.getString("user_name","");
        // The second argument is the literal shown when no locationName has been stored.
        tvDefualtLocation.setText(prefs.getString("locationName","India T, BLR"));
        tvUserMessage.setText("Welcome "+name);
        // Runs after rvNavigationList is looked up, because the first call binds the adapter to
        // it.
        setupNavigationList();
        tvVersion.setText("v" + "1.40");
        tvDefualtLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // This setup always hides the banner.
        tvQATestBanner.setVisibility(View.GONE);
        return v;
    }

    private void loadCompanyLogo() {

    }


    /**
     * On the first call it builds the adapter with the host activity and this fragment as the
     * listener, then binds it to the list. On later calls it only asks the existing adapter to
     * redraw its rows.
     */
    private void setupNavigationList() {
        if (navigationAdapter == null) {
            navigationAdapter = new NavigationAdapter(getActivity(), this);
            rvNavigationList.setAdapter(navigationAdapter);
        } else {
            navigationAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Forwards the uri only when mListener is non-null; onDetach clears it.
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


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void closeDrawer() {
        // The request is dropped silently when the fragment is detached or the host does not
        // implement DrawerOpenCloseListener.
        if (getActivity() != null && getActivity() instanceof DrawerOpenCloseListener) {
            ((DrawerOpenCloseListener) getActivity()).closeDrawer();
        }
    }

    @Override
    public void openDrawer() {
        // Same guard as closeDrawer, relaying the open request to the host activity.
        if (getActivity() != null && getActivity() instanceof DrawerOpenCloseListener) {
            ((DrawerOpenCloseListener) getActivity()).openDrawer();
        }
    }
}
