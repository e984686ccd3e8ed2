/*
 * Shows the screen for a user who has no roster, offering two ways out: logging out or leaving the
 * app. The logout button and the back key each add a confirmation dialog through the support
 * fragment manager. Confirming logout ends the server session, wipes the local preferences and
 * restarts at the login screen. Confirming exit closes the activities of this task.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.fragment.ExitFragment;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.util.AppUtil;

public class NoRosterFoundActivity extends AppCompatActivity {

    Button btLogout;
    /**
     * Kept as a field so the "no" listener, which is built before the fragment exists, can reach
     * and dismiss the same dialog when clicked.
     */
    protected ExitFragment exitFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_roster_found);

        btLogout = findViewById(R.id.bt_logout);
        btLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutPopUp();
            }
        });
    }

    public void showLogoutPopUp() {
        GenericPopUpFragment popUpFragment = GenericPopUpFragment.newInstance("Are you sure you want to Logout?", "Yes", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                AppUtil.doLogoutServer(getApplicationContext());
                SharedPreferences sharedPref = getSharedPreferences("share_pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // clear() empties the whole "share_pref" file, so the token and every other stored
                // value are gone once apply() writes the change in the background.
                editor.remove("user_token");
                editor.clear();
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // Together the three flags start login as the root of a fresh task, removing this
                // screen and any below it, so back from login cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onNegativeInteraction() {

            }
        });
        popUpFragment.setCancelable(true);
        getSupportFragmentManager().beginTransaction().add(popUpFragment, "logout").commit();
    }

    @Override
    public void onBackPressed() {
        showBackPressedMessage();
    }

    protected void showBackPressedMessage() {
        exitFragment = ExitFragment.newInstance("Do you want to exit?", "yes", "no", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity.
                finishAffinity();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitFragment.dismiss();
            }
        });

        exitFragment.setCancelable(true);
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, where commit() would throw.
        getSupportFragmentManager().beginTransaction().add(exitFragment, "exit").commitAllowingStateLoss();


    }
}
