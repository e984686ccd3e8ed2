/*
 * Confirms a finished recharge and shows the card holder's updated wallet balance. The amount and
 * the user lookup keys come in as a string list extra, and the card-code lookup starts at once.
 * Its reply shows the success tick and fills in both labels. Continue and the back key both lead
 * to the hardware health screen.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.model.UserDetails;
import ops.hungerbox.com.hungerboxops.model.UserFromCardResponse;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class RechargeSuccessActivity extends AppCompatActivity {
    TextView tvBalance, tvSuccessRecharge;
    Button btContinue;
    LottieAnimationView greenTick;
    String amount, cardCode, userName, companyId;
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_recharge);

        tvBalance = findViewById(R.id.tv_user_balance);
        tvSuccessRecharge = findViewById(R.id.tv_recharge_success);
        btContinue = findViewById(R.id.bt_continue);
        pb = findViewById(R.id.pb);
        greenTick = findViewById(R.id.tv_green_tick);

        // "data" must hold at least four strings in this order: amount, company id, card code,
        // user name.
        ArrayList<String> arrayList = getIntent().getStringArrayListExtra("data");

        amount = arrayList.get(0);
        companyId = arrayList.get(1);
        cardCode = arrayList.get(2);
        userName = arrayList.get(3);

        // The success text is set only when the lookup succeeds; on failure both labels keep the
        // text from the layout.
        getUserDataFromCard(cardCode, userName, companyId);

        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitActivity();
            }
        });
    }

    private void exitActivity() {
        // Started without intent flags or extras.
        Intent intent = new Intent(this, HardwareHealthActivity.class);
        startActivity(intent);
    }

    private void getUserDataFromCard(String cardCode, String userName, String companyId) {
        // The user name and card code are URL-encoded into the query string.
        String url = UrlConstant.USER_BY_CARD_CODE + "company_id=" + companyId + "&username=" + Uri.encode(userName) + "&card_code=" + Uri.encode(cardCode);
        // The spinner covers the lookup and is hidden on both the success and error paths.
        // Uri.encode turns a user name such as "a b&c" into "a%20b%26c", so it cannot split the
        // query.
        pb.setVisibility(View.VISIBLE);
        SimpleHttpAgent<UserFromCardResponse> httpAgent = new SimpleHttpAgent<UserFromCardResponse>(this, url, new ResponseListener<UserFromCardResponse>() {
            @Override
            public void response(UserFromCardResponse userFromCardResponse) {
                pb.setVisibility(View.GONE);
                greenTick.setVisibility(View.VISIBLE);
                // The balance shown is the wallet amount from this reply, not a value computed
                // here.
                setView(userFromCardResponse.getUserData());
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int code, String message) {
                pb.setVisibility(View.GONE);
                Toast.makeText(RechargeSuccessActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }, UserFromCardResponse.class);
        httpAgent.get();
    }

    private void setView(UserDetails userData) {
        // amount is the first list entry, shown as it was passed: "500" gives "Recharge of Rs 500
        // is Successful".
        tvSuccessRecharge.setText("Recharge of Rs " + amount + " is Successful");
        tvBalance.setText("Rs " + userData.getWalletAmount());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen before the hardware health screen is started.
        super.onBackPressed();
        exitActivity();
    }
}
