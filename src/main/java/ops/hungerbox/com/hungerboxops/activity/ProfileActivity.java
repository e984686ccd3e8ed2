/*
 * Shows the signed-in user's profile, wallet balance and due cash deposits. The current-user
 * request fills the name and contact fields and stores the user id. Only after it succeeds do the
 * wallet and deposit-history requests start, each updating its own label. The shimmer placeholder
 * stays up until the history request answers. A failed history request opens a retry dialog, while
 * a failed user or wallet request only shows a toast. The history icon opens the wallet history
 * for the stored user id.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.ChallanHistory;
import ops.hungerbox.com.hungerboxops.model.ChallanHistoryResponse;
import ops.hungerbox.com.hungerboxops.model.CurrentUser;
import ops.hungerbox.com.hungerboxops.model.CurrentUserResponse;
import ops.hungerbox.com.hungerboxops.model.Wallet;
import ops.hungerbox.com.hungerboxops.model.WalletResponse;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class ProfileActivity extends AppCompatActivity {

    ShimmerFrameLayout shimmerFrameLayout;
    RelativeLayout rlContainer;
    protected Toolbar toolbar;
    TextView tvEmployeeName, tvEmployeeUserName, tvDueBalance, tvBalance, tvEmployeeEmail, tvEmployeePhone, tvTitle;
    ImageView ivHistory;
    /**
     * Zero until the current-user request succeeds; the history icon passes whatever value it
     * holds at the moment it is tapped.
     */
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        tvEmployeeName = findViewById(R.id.tv_employee_name);
        tvEmployeeUserName = findViewById(R.id.tv_employee_username);
        tvDueBalance = findViewById(R.id.tv_due_balance);
        tvEmployeeEmail = findViewById(R.id.tv_employee_email);
        tvEmployeePhone = findViewById(R.id.tv_employee_phone);
        tvBalance = findViewById(R.id.tv_user_balance);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        rlContainer = findViewById(R.id.rl_container);
        ivHistory = findViewById(R.id.iv_history);

        tvTitle.setText("User Profile");
        toolbar = findViewById(R.id.tb_global);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The icon is shown at once and is hidden again only if the user request fails.
        ivHistory.setVisibility(View.VISIBLE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fillUserData();

        ivHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, WalletHistoryActivity.class);
                intent.putExtra("emp_id", userId);
                startActivity(intent);
            }
        });


    }

    private void fillUserData() {
        String url = UrlConstant.CURRENT_USER;
        SimpleHttpAgent<CurrentUserResponse> httpAgent = new SimpleHttpAgent<CurrentUserResponse>(this, url, new ResponseListener<CurrentUserResponse>() {
            @Override
            public void response(CurrentUserResponse currentUserResponse) {
                ivHistory.setVisibility(View.VISIBLE);
                updateUserData(currentUserResponse.getUser());
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int code, String message) {
                ivHistory.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Some Error Occured", Toast.LENGTH_SHORT).show();
            }
        }, CurrentUserResponse.class);

        httpAgent.get();
    }

    private void updateUserData(CurrentUser currentUser) {
        // The two follow-up requests start here, so they never run when the user request fails.
        userId = currentUser.getId();
        tvEmployeeName.setText(currentUser.getName());
        tvEmployeeUserName.setText(currentUser.getUserName());
        tvEmployeePhone.setText(currentUser.getPhone());
        tvEmployeeEmail.setText(currentUser.getEmail());
        updateBalance();
        getChallanHistory();
    }

    private void updateBalance() {
        String url = UrlConstant.WALLET;
        SimpleHttpAgent<WalletResponse> httpAgent = new SimpleHttpAgent<WalletResponse>(this, url, new ResponseListener<WalletResponse>() {
            @Override
            public void response(WalletResponse walletResponse) {
                // Amounts arrive as strings and are summed as doubles. For example, "100" and
                // "50.5" give "Rs 150.5", a single "100" gives "Rs 100.0", and an empty list shows
                // "Rs 0".
                if (walletResponse.getWallet().size() > 0) {
                    Double balance = 0.0;

                    for (Wallet wallet : walletResponse.getWallet()) {
                        balance += Double.parseDouble(wallet.getAmount());
                    }
                    tvBalance.setText("Rs " + balance);
                } else {
                    tvBalance.setText("Rs 0");
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int code, String message) {
                // Wallet errors never open the retry dialog; a dropped or timed-out connection
                // gets one toast and any other failure gets another.
                if (code == NO_NET_CONNECTION || code == TIMED_OUT) {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Some Error Occurred", Toast.LENGTH_SHORT).show();
                }
            }
        }, WalletResponse.class);

        httpAgent.get();
    }

    private void getChallanHistory() {
        String url = UrlConstant.CHALLAN_DEPOSIT_HISTORY;
        SimpleHttpAgent<ChallanHistoryResponse> httpAgent = new SimpleHttpAgent<ChallanHistoryResponse>(this,
                url, new ResponseListener<ChallanHistoryResponse>() {
            @Override
            public void response(ChallanHistoryResponse challanHistoryResponse) {
                // The real layout replaces the shimmer only here. On error the shimmer is hidden
                // but the content stays hidden, leaving only the dialog.
                rlContainer.setVisibility(View.VISIBLE);
                shimmerFrameLayout.setVisibility(View.GONE);
                // A null body and an empty history list both show "Rs 0".
                if (challanHistoryResponse != null) {
                    if (challanHistoryResponse.getChallanHistories().size() > 0) {
                        setDueAmountText(challanHistoryResponse.getChallanHistories());
                    }
                    else {
                        tvDueBalance.setText("Rs 0");
                    }
                }else{
                    tvDueBalance.setText("Rs 0");
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int code, String message) {
                shimmerFrameLayout.setVisibility(View.GONE);
                if (code == NO_NET_CONNECTION || code == TIMED_OUT) {
                    showError("No Internet Connection");
                } else {
                    showError(message);
                }
            }
        }, ChallanHistoryResponse.class);
        httpAgent.get();
    }

    private void setDueAmountText(ArrayList<ChallanHistory> challanHistories) {
        int amount = 0;
        for (ChallanHistory history : challanHistories) {
            // Only deposits whose status is "new" or "reviewed", in any letter case, count as due.
            // For example, 500 "new", 300 "Reviewed" and 200 with another status give "Rs 800".
            if (history.getStatus().equalsIgnoreCase("new") || history.getStatus().equalsIgnoreCase("reviewed")) {
                amount += history.getAmount();
            }
        }
        tvDueBalance.setText("Rs " + amount);
    }

    public void showError(String message) {
        GenericPopUpFragment popUpFragment = GenericPopUpFragment.newInstance(message, "Retry", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                // Once its user data returns, fillUserData also starts the wallet and history
                // requests, in addition to the two direct calls below.
                fillUserData();
                updateBalance();
                getChallanHistory();
            }

            @Override
            public void onNegativeInteraction() {
                finish();
            }
        });
        popUpFragment.setCancelable(true);
        // commitAllowingStateLoss lets the dialog still be added when the error arrives after the
        // activity state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .add(popUpFragment, "success")
                .commitAllowingStateLoss();
    }
}
