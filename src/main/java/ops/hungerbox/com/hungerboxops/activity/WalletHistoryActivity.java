/*
 * Shows a user's wallet transactions in a list that loads pages on demand, treating a page of
 * fewer than 20 items as the last. onCreate reads the "emp_id" extra and, when it is non-zero,
 * requests page 0. Each reply goes through setUpWalletData, which appends to wHistories, advances
 * currentPage and sets pageOver. When onLastItemReached is called through the PaginationHandler
 * that the list adapter receives, the next page is requested unless pageOver is set. Network
 * errors open a dialog whose Retry reloads and whose Cancel closes the screen.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.PaginationHandler;
import ops.hungerbox.com.hungerboxops.adapter.WalletHistoryListAdapter;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.WalletHistory;
import ops.hungerbox.com.hungerboxops.model.WalletHistoryResponse;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class WalletHistoryActivity extends AppCompatActivity implements PaginationHandler {
    RecyclerView rlWalletHistory;
    Toolbar toolbar;
    TextView tvTitle;
    ProgressBar pbLoad;
    private LinearLayout tvNoHistory;
    private long userId;
    /**
     * Becomes true once a page arrives with fewer than 20 items, after which no further pages are
     * requested.
     */
    boolean pageOver = false;
    /**
     * Highest page merged into the list so far; the next request asks for currentPage + 1.
     */
    int currentPage = 0;
    WalletHistoryListAdapter walletHistoryListAdapter;
    /**
     * Every page received since the last page-0 load, in arrival order; this is the list handed to
     * the adapter on updates.
     */
    private ArrayList<WalletHistory> wHistories = new ArrayList<>();
    TextView tvTransTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        rlWalletHistory = findViewById(R.id.rl_wallet_history);
        toolbar = findViewById(R.id.tb_global);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        pbLoad  = findViewById(R.id.pb_load);
        tvNoHistory = findViewById(R.id.tv_no_pending);
        tvTransTitle = findViewById(R.id.tv_transaction_title);
        tvTitle.setText("Wallet History");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTransTitle.setTypeface(null, Typeface.BOLD);
        userId = getIntent().getLongExtra("emp_id",0);

        // With no id the screen stays blank: no request is made and no empty-state view appears.
        if (userId != 0){
            getUserWalletHistory(currentPage);
        }
    }

    private void getUserWalletHistory(final int pageNo) {
        // Fills the {empId} and {pageNo} placeholders of the URL template.
        String URL = UrlConstant.WALLET_HISTORY
                .replace("{empId}",""+userId)
                .replace("{pageNo}",""+pageNo);
        // bringToFront keeps the progress bar drawn above the list while loading.
        pbLoad.bringToFront();
        pbLoad.setVisibility(View.VISIBLE);
        SimpleHttpAgent<WalletHistoryResponse> ag = new SimpleHttpAgent<WalletHistoryResponse>(this, URL, new ResponseListener<WalletHistoryResponse>() {
            @Override
            public void response(WalletHistoryResponse res) {
                pbLoad.setVisibility(View.GONE);
                if (res != null){

                    // An empty page changes nothing, so pageOver and currentPage keep their
                    // values; an empty first page means there is no history.
                    if (res.getWalletHistories().size() > 0) {
                        setUpWalletData(res.getWalletHistories(),pageNo);
                    } else if (pageNo == 0) {
                        tvNoHistory.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null reply shows the empty view whatever page was asked for, even when
                    // earlier pages are already listed.
                    tvNoHistory.setVisibility(View.VISIBLE);
                }

            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int statusCode, String msg) {
                pbLoad.setVisibility(View.GONE);
                // 0 means no connection, 408 is a request timeout
                if (statusCode == NO_NET_CONNECTION || statusCode == TIMED_OUT){
                    showError("No Internet Connection");
                } else {
                    showError(msg);
                }
            }
        },WalletHistoryResponse.class);
        ag.get();

    }

    private void setUpWalletData(ArrayList<WalletHistory> walletHistories, int page) {
        // Page 0 replaces the accumulated list and restarts paging; Retry reloads from page 0.
        if (page == 0){
            wHistories.clear();
            currentPage = 0;
        }
        if (wHistories != null)
            this.wHistories.addAll(walletHistories);
        else {
            wHistories = new ArrayList<>();
            wHistories.addAll(walletHistories);

        }
        // Advances only when the next page arrives. For example, with currentPage 2, page 3 moves
        // it to 3, while a second answer for page 2 leaves it at 2.
        if (currentPage == page-1){
            currentPage = page;
        }
        // Judged from this page alone: a full page of 20 allows another request, while a page of,
        // say, 7 items marks the end.
        pageOver = walletHistories.size() < 20 ;

        // The first time, the adapter is built from this page's items, which for page 0 match
        // wHistories; later pages hand the adapter the whole accumulated list.
        if (rlWalletHistory.getAdapter() == null) {
            walletHistoryListAdapter = new WalletHistoryListAdapter(this, walletHistories,this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            rlWalletHistory.setLayoutManager(layoutManager);
            rlWalletHistory.setAdapter(walletHistoryListAdapter);
        } else {
            if (rlWalletHistory.getAdapter() instanceof WalletHistoryListAdapter) {
                walletHistoryListAdapter.updateWalletHistory(wHistories);
                walletHistoryListAdapter.notifyDataSetChanged();
            }
        }
    }

    public void showError(String msg){
        // A new non-cancelable dialog is added for each failure, under the tag "success".
        GenericPopUpFragment dialog = GenericPopUpFragment.newInstance(msg, "Retry", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                getUserWalletHistory(0);
            }

            @Override
            public void onNegativeInteraction() {
                finish();
            }
        });
        dialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(dialog,"success").commitAllowingStateLoss();
    }

    @Override
    public void onLastItemReached() {
        // Once pageOver is set, reaching the end only shows a toast instead of requesting.
        if (!pageOver)
                getUserWalletHistory(currentPage+1);

        else
            Toast.makeText(getApplicationContext(), "No More History To Show !", Toast.LENGTH_SHORT).show();
    }
}
