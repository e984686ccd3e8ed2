/*
 * Shows a list of past deposits in one of two modes chosen by the "activity" intent extra. With no
 * extra it fetches challan deposit history; with the value "CmsInitiatePaymentActivity" it fetches
 * CMS payment history from the same endpoint with a type query. onCreate wires the toolbar and a
 * layout manager, then starts the fetch. The response fills the RecyclerView through a per-mode
 * adapter or shows the empty-state layout, and errors open a Retry/Cancel popup that reruns the
 * fetch. Each layout pass of the list replays a Spruce entrance animation, which onResume also
 * restarts.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.willowtreeapps.spruce.Spruce;
import com.willowtreeapps.spruce.animation.DefaultAnimations;
import com.willowtreeapps.spruce.sort.DefaultSort;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.ChallanHistoryAdapter;
import ops.hungerbox.com.hungerboxops.adapter.CmsHistoryAdapter;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.ChallanHistory;
import ops.hungerbox.com.hungerboxops.model.ChallanHistoryResponse;
import ops.hungerbox.com.hungerboxops.model.CmsHistoryResponse;
import ops.hungerbox.com.hungerboxops.model.CmsPayment;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.util.AppUtil;

public class ChallanHistoryActivity extends AppCompatActivity {
    RecyclerView rvChallanHistory;
    TextView tvTitle;
    Toolbar toolbar;
    LinearLayoutManager linearLayoutManager;
    ProgressBar pbLoad;
    /**
     * Mode selector copied from the intent extra; null means challan mode, and getChallanHistory
     * and onResume read it again.
     */
    String activity;
    CmsHistoryAdapter cmsHistoryAdapter;
    ChallanHistoryAdapter challanHistoryAdapter;
    private Animator spruceAnimator;
    private ShimmerFrameLayout shimmerFrameLayout;
    LinearLayout llNoHistory;
    TextView tvHistory;
    /**
     * Popup warning that the device clock is not automatic; kept so onResume can dismiss the
     * previous one before showing a new one, leaving at most one on screen.
     */
    GenericPopUpFragment automaticTimePopUpFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challan_history);
        rvChallanHistory = findViewById(R.id.rv_challan_history);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        pbLoad = findViewById(R.id.pb_load);
        toolbar = findViewById(R.id.tb_global);
        llNoHistory = findViewById(R.id.tv_no_history);
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        tvHistory = findViewById(R.id.tv_history);

        // Any value other than null or the CMS name leaves the title as set in the layout.
        activity = getIntent().getStringExtra("activity");
        if (activity != null) {
            if (activity.equals("CmsInitiatePaymentActivity"))
                tvTitle.setText("Cms Payment History");

        } else {
            tvTitle.setText("Challan History");
        }


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Overriding onLayoutChildren runs initSpruce after every layout pass, so the entrance
        // animation is rebuilt whenever the list lays out its rows, including the first time an
        // adapter arrives.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                initSpruce();
            }
        };

        getChallanHistory();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until the first layout pass; after that, returning to the screen replays the last
        // built animation.
        if (spruceAnimator != null) {
            spruceAnimator.start();
        }

        // Only CMS mode checks the device clock, and the check runs on every resume, so changing
        // the setting and coming back re-evaluates it.
        if (activity != null &&
                activity.equals("CmsInitiatePaymentActivity") &&
                !AppUtil.isTimeAutomatic(ChallanHistoryActivity.this)) {

            if (automaticTimePopUpFragment != null) {
                // Dismiss can throw if the old popup is no longer attached; the exception is
                // logged so a fresh popup is still shown.
                try {
                    automaticTimePopUpFragment.dismiss();
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }

            automaticTimePopUpFragment = AppUtil.showAutomaticTimePopUp(ChallanHistoryActivity.this);


        }

    }

    private void initSpruce() {
        // Rows fade in over 800 ms while the list slides in from one full width off the left edge
        // to its resting place; DefaultSort(100) staggers the children by 100 ms each.
        spruceAnimator = new Spruce.SpruceBuilder(rvChallanHistory)
                .sortWith(new DefaultSort(100))
                .animateWith(DefaultAnimations.fadeInAnimator(rvChallanHistory, 800),
                        ObjectAnimator.ofFloat(rvChallanHistory, "translationX", -rvChallanHistory.getWidth(), 0f)
                                .setDuration(800))
                .start();
    }

    private void getChallanHistory() {
        // The shimmer placeholder stays visible until either the response or the error callback
        // hides it.
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        if (activity != null) {
            if (activity.equals("CmsInitiatePaymentActivity"))
                getCmsHistory();
        } else {
            String url = UrlConstant.CHALLAN_DEPOSIT_HISTORY;
            new SimpleHttpAgent<>(this, url, new ResponseListener<ChallanHistoryResponse>() {
                @Override
                public void response(ChallanHistoryResponse challanHistoryResponse) {
                    shimmerFrameLayout.setVisibility(View.GONE);
                    // A null response and an empty list both show the empty-state layout with its
                    // default text.
                    if (challanHistoryResponse != null && challanHistoryResponse.getChallanHistories().size() > 0) {
                        updateListAdapter(challanHistoryResponse.getChallanHistories());

                    } else {
                        llNoHistory.setVisibility(View.VISIBLE);
                    }
                }
            }, new ContextErrorListener() {
                @Override
                public void handleError(int code, String msg) {
                    shimmerFrameLayout.setVisibility(View.GONE);
                    // Offline and timeout codes share one message; any other code shows the
                    // server's message as given.
                    if (code == NO_NET_CONNECTION || code == TIMED_OUT) {
                        showError("No Internet Connection");
                    } else showError(msg);
                }
            }, ChallanHistoryResponse.class).get();
        }
    }

    private void getCmsHistory() {

        // Same endpoint as challan history, narrowed by the type=cms query parameter.
        String url = UrlConstant.CHALLAN_DEPOSIT_HISTORY + "?type=cms";
        new SimpleHttpAgent<>(this, url, new ResponseListener<CmsHistoryResponse>() {
            @Override
            public void response(CmsHistoryResponse cmsHistoryResponse) {
                shimmerFrameLayout.setVisibility(View.GONE);
                if (cmsHistoryResponse != null && cmsHistoryResponse.getCmsPaymentsHistory().size() > 0) {
                    updateCmsListAdapter(cmsHistoryResponse.getCmsPaymentsHistory());

                } else {
                    llNoHistory.setVisibility(View.VISIBLE);
                    // Replaces the empty-state wording, which otherwise keeps the layout's default
                    // text.
                    tvHistory.setText("No Cms Payments so far!");

                }

            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int code, String msg) {
                shimmerFrameLayout.setVisibility(View.GONE);
                if (code == NO_NET_CONNECTION || code == TIMED_OUT) {
                    showError("No Internet Connection");
                } else showError(msg);
            }
        }, CmsHistoryResponse.class).get();
    }


    /**
     * Only the first successful load installs an adapter and the layout manager; a later call,
     * such as after Retry, keeps the existing adapter and its list.
     */
    private void updateCmsListAdapter(ArrayList<CmsPayment> cmsPayments) {
        if (cmsHistoryAdapter == null) {
            cmsHistoryAdapter = new CmsHistoryAdapter(ChallanHistoryActivity.this, cmsPayments);
            rvChallanHistory.setAdapter(cmsHistoryAdapter);
            rvChallanHistory.setLayoutManager(linearLayoutManager);
        }
    }

    private void updateListAdapter(ArrayList<ChallanHistory> challanHistories) {
        if (challanHistoryAdapter == null) {
            challanHistoryAdapter = new ChallanHistoryAdapter(ChallanHistoryActivity.this, challanHistories);
            rvChallanHistory.setAdapter(challanHistoryAdapter);
            rvChallanHistory.setLayoutManager(linearLayoutManager);
        }
    }

    /**
     * Retry reruns the fetch for the current mode and Cancel closes the screen. Because the popup
     * is not cancelable, back and outside taps do not dismiss it, so one of the two buttons must
     * be chosen. commitAllowingStateLoss lets it be added even after the state has been saved.
     */
    public void showError(String msg) {
        GenericPopUpFragment fragment = GenericPopUpFragment.newInstance(msg, "Retry", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                getChallanHistory();
            }

            @Override
            public void onNegativeInteraction() {
                finish();
            }
        });
        fragment.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(fragment, "success").commitAllowingStateLoss();
    }
}
