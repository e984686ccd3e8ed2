/*
 * Picks today's roster for the user and moves on to the camera or hardware-health screen. Each
 * onResume fetches rosters. The reply shows a no-roster or on-leave panel or fills the list, and
 * each of these writes the roster state to the "share_pref" preferences. Tapping a roster calls
 * getLocations, which saves the company, loads its locations into the local database and then
 * hands over to setLocationAndProceed. That saves the location and shows a confirm dialog whose OK
 * opens the next activity. Replies that arrive while the activity is paused are dropped through
 * the isRunning flag.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.DrawerOpenCloseListener;
import ops.hungerbox.com.hungerboxops.adapter.MultiRosterListAdapter;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.CompanyResponse;
import ops.hungerbox.com.hungerboxops.model.Location;
import ops.hungerbox.com.hungerboxops.model.Roster;
import ops.hungerbox.com.hungerboxops.model.RostersResponse;
import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.util.AppUtil;
import ops.hungerbox.com.hungerboxops.util.DateTimeUtil;

public class ConfigActivity extends AppCompatActivity implements DrawerOpenCloseListener {

    RecyclerView rvLocation;

    ImageView ivQuestion;
    MultiRosterListAdapter multiRosterListAdapter;

    private Toolbar toolbar;

    private TextView toolbarTitle;

    private TextView tvNoRoster;

    private TextView tvSelectLocationTitle;

    RelativeLayout rlNoRoster;

    RelativeLayout rlRosterLocation;

    ProgressBar pbLoad;

    private DrawerLayout mDrawerLayout;

    /**
     * True only between onResume and onPause; the roster callback checks it so a late reply does
     * not change the views of a paused screen.
     */
    boolean isRunning = false;

    /**
     * Kept so the next onResume can dismiss the previous clock warning before it shows another
     * one.
     */
    GenericPopUpFragment automaticTimePopUpFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        pbLoad = findViewById(R.id.pb_load);
        mDrawerLayout = findViewById(R.id.activity_configs);
        toolbar = findViewById(R.id.tb_global);
        toolbarTitle = findViewById(R.id.tv_toolbar_title);
        rvLocation = findViewById(R.id.rv_location_name);
        rlNoRoster = findViewById(R.id.rl_no_roster_found);
        rlRosterLocation = findViewById(R.id.rl_roster_location);
        tvSelectLocationTitle = findViewById(R.id.tv_select_location_title);
        tvNoRoster = findViewById(R.id.tv_no_roster);
        ivQuestion = findViewById(R.id.iv_question);

        toolbarTitle.setText("Welcome");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_burger);
        tvSelectLocationTitle.setTypeface(null, Typeface.BOLD);

        /*
        * the toolbar navigation icon opens the navigation drawer
        * */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });
    }

    /**
     * Runs on first start and on every return to this screen, so the clock check and the roster
     * request repeat each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;

        // When the device clock is not set automatically, any earlier warning is dismissed first
        // so repeated resumes leave only one on screen; a failure to dismiss is only logged.
        if(!AppUtil.isTimeAutomatic(getApplicationContext())){
            if(automaticTimePopUpFragment != null){
                try {
                    automaticTimePopUpFragment.dismiss();
                }catch (Exception e){
                    Log.e("Exception" , e.toString());
                }
            }
            automaticTimePopUpFragment = AppUtil.showAutomaticTimePopUp(this);

        }
        // The roster request is sent whether or not the clock warning is showing.
        getRosters();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    /**
     * Shows the spinner and sends a GET to the rosters URL; the success and error callbacks each
     * hide the spinner first, so it goes away even when the reply reaches a paused activity.
     */
    public void getRosters(){
        String url = UrlConstant.ROSTERS_URL;

        pbLoad.setVisibility(View.VISIBLE);
        new SimpleHttpAgent<>(getApplicationContext(), url, new ResponseListener<RostersResponse>() {
            @Override
            public void response(RostersResponse responseObject) {
                pbLoad.setVisibility(View.GONE);
                // A paused activity ignores the reply; the next onResume asks again.
                if(!isRunning)
                    return;
                // A null body leaves the screen unchanged, with only the spinner hidden.
                if(responseObject != null){
                    // The empty check comes before the on-leave flag, so an on-leave reply with no
                    // rosters (or a null list) shows the no-roster message.
                    if (responseObject.getRosters() == null || responseObject.getRosters().isEmpty()) {
                        setNoRosterMessage("No Roster is assigned to you !" );
                    }  else if(responseObject.getOnLeave() == 1) {
                        setOnLeaveMessage("You are on leave today !",responseObject);
                    } else {
                        rlNoRoster.setVisibility(View.GONE);
                        rlRosterLocation.setVisibility(View.VISIBLE);
                        setRosterData(responseObject);
                    }
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorMessage) {
                pbLoad.setVisibility(View.GONE);
                // A timeout (HTTP 408) or a lost connection only shows a toast and keeps this
                // screen; any other error opens a dialog that closes the activity.
                if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || errorCode == NO_NET_CONNECTION) {
                    Toast.makeText(getApplicationContext(), "No Internet, please try again", Toast.LENGTH_SHORT).show();
                }else{
                    showNoRosterFound(errorMessage);
                }
            }
        }, RostersResponse.class).get();
    }


    /**
     * Swaps the list for the message panel and records that there is no roster, that attendance is
     * not marked and that the start time is out of reach.
     */
    private void setNoRosterMessage(String no_roster_msg) {
        rlNoRoster.setVisibility(View.VISIBLE);
        tvNoRoster.setText(no_roster_msg);
        rlRosterLocation.setVisibility(View.GONE);
        ivQuestion.setImageResource(R.drawable.question);
        SharedPreferences sp = getSharedPreferences("share_pref",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("attendance_already_marked", false);
        editor.putBoolean("no_roster_data",true);
        // Start times are kept in seconds; dividing by 1000 also keeps the value small enough that
        // multiplying it back by 1000 to get milliseconds still fits in a long.
        editor.putLong("roster_start_time" ,  Long.MAX_VALUE/1000L); //make roster start time effectively infinite
        editor.apply();
    }


    /**
     * Uses the same panel as setNoRosterMessage but with the leave image, keeps no_roster_data
     * false and stores the first roster's start time, falling back to the current time in seconds
     * (milliseconds divided by 1000).
     */
    private void setOnLeaveMessage(String leaveMsg, RostersResponse responseObject) {
        rlNoRoster.setVisibility(View.VISIBLE);
        tvNoRoster.setText(leaveMsg);
        rlRosterLocation.setVisibility(View.GONE);
        ivQuestion.setImageResource(R.drawable.leave);
        SharedPreferences sp = getSharedPreferences("share_pref",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("no_roster_data",false);
        if(responseObject != null && responseObject.getRosters().size() > 0){
            editor.putLong("roster_start_time" , responseObject.getRosters().get(0).getStartTime());
        }else{
            editor.putLong("roster_start_time" , Calendar.getInstance().getTimeInMillis()/1000L);
        }
        editor.apply();
    }

    /**
     * Fills the list and works out attendance: if any roster has markIn equal to 1, attendance
     * counts as already marked and the start time keeps the far-off default; otherwise the first
     * roster's start time is stored.
     */
    private void setRosterData(final RostersResponse responseObject) {
         /*listener observes roster selection in MultiRosterListAdapter
          and passes the selected roster back to ConfigActivity*/
        rvLocation.setAdapter(new MultiRosterListAdapter(this, this , responseObject, new MultiRosterListAdapter.RosterSelectedListener() {
            @Override
            public void onRosterSelected(Roster roster) {
                // The roster type comes from the whole response, not from the tapped roster.
                getLocations(roster, responseObject.getRosterType());
            }
        }));
        SharedPreferences sp = getSharedPreferences("share_pref",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("no_roster_data",false);
        boolean attendanceAlreadyMarked = false;
        editor.putBoolean("attendance_already_marked", attendanceAlreadyMarked);
        editor.putLong("roster_start_time" ,  Long.MAX_VALUE/1000L); //make roster start time effectively infinite
        ArrayList<Roster> rosters = responseObject.getRosters();
        // Example: markIn values 0, 1, 0 stop the loop at the second roster, so
        // attendance_already_marked is true and roster_start_time stays at Long.MAX_VALUE/1000.
        for(Roster r : rosters){
            if(r.getMarkIn() == 1){
                attendanceAlreadyMarked = true;
                break;
            }
        }
        editor.putBoolean("attendance_already_marked",attendanceAlreadyMarked);
        if(!attendanceAlreadyMarked){
            // Reading the first roster needs a non-empty list, which getRosters checks before it
            // calls this method.
            editor.putLong("roster_start_time" ,  rosters.get(0).getStartTime());
        }
        editor.apply();
    }

    /**
     * Saves the chosen roster's company before fetching its data; on success it stores the
     * locations and continues in setLocationAndProceed. A failed fetch only shows a toast and
     * leaves the list in place so another roster can be tapped, and a null roster opens the
     * closing no-roster dialog.
     */
    public void getLocations(Roster roster, int rosterType) {
        if (roster != null) {
            SharedPreferences sp = getSharedPreferences("share_pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("companyId", roster.getCompanyId());
            editor.putString("companyName", roster.getCompanyName());
            editor.apply();

            CompanyResponse.getCompanyDataFor(this, roster.getCompanyId(), new ResponseListener<CompanyResponse>() {
                @Override
                public void response(CompanyResponse companyResponse) {
                    // Locations are written to the database before the confirm dialog that leads
                    // to the next screen appears.
                    storeLocations(companyResponse.company.locationResponse.locations, roster);
                    setLocationAndProceed(roster,rosterType);
                }
            }, new ContextErrorListener() {
                @Override
                public void handleError(int errorCode, String errorMessage) {
                    Toast.makeText(getApplicationContext() , "Some problem Occurred, Try again" , Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            showNoRosterFound("No roster is assigned for you");
        }
    }

    /**
     * A location id of 0 ends in the closing no-roster dialog; otherwise the location id and name
     * and the recharge and cash-collection flags are saved before the confirm dialog opens.
     */
    public void setLocationAndProceed(Roster roster, int rosterType){
        if(roster.getLocationId() != 0) {
            roster.setLocationId(roster.getLocationId());
            SharedPreferences sp = getSharedPreferences("share_pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("locationId", roster.getLocationId());
            editor.putString("locationName", roster.getLocationName());
            editor.putInt("can_recharge", roster.getCanRecharge());
            editor.putInt("allow_cash_collection", roster.getAllowCashCollection());
            editor.apply();

            showRosterFoundDialog(roster, rosterType);
        }else{
            showNoRosterFound("No roster is assigned for you");
        }
    }

    /**
     * Shows the assigned cafeteria and start time; OK moves on to the next activity, Exit closes this one.
     */
    private void showRosterFoundDialog(final Roster roster , final int rosterType) {

        String startTime  = DateTimeUtil.getTimeStringFor(roster.getStartTime());
        String endTime = DateTimeUtil.getTimeStringFor(roster.getEndTime());

        GenericPopUpFragment genericPopUpFragment = GenericPopUpFragment.newInstance("You are assigned cafeteria " + roster.getLocationName() + " from " +startTime , "OK", "Exit", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                navigateToNextActivity(roster);

            }

            @Override
            public void onNegativeInteraction() {
                finish();
            }
        });
        // Cancelable, so Back dismisses it and leaves the user on the roster list to choose again.
        genericPopUpFragment.setCancelable(true);
        // commitAllowingStateLoss lets the dialog be added even when the company reply arrives
        // after the activity state has been saved.
        getSupportFragmentManager().beginTransaction().add(genericPopUpFragment,"success").commitAllowingStateLoss();
    }

    private void showNoRosterFound(String message) {

        GenericPopUpFragment genericPopUpFragment = GenericPopUpFragment.newInstance(message, "OK", "CANCEL", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                finish();
            }

            @Override
            public void onNegativeInteraction() {
                finish();
            }
        });
        // Not cancelable, so the only way out is one of the two buttons, and both finish the
        // activity.
        genericPopUpFragment.setCancelable(false);
        // An answer may arrive after the state is saved, so the dialog is added as in showRosterFoundDialog.
        getSupportFragmentManager().beginTransaction().add(genericPopUpFragment,"success").commitAllowingStateLoss();
    }

    /**
     * Starts the shared database handler only if it has not been started yet, then writes the
     * company's locations through it.
     */
    private void storeLocations(ArrayList<Location> locations, Roster roster) {
        //Create database
        if (!DbHandler.isStarted()) {
            DbHandler.start(getApplicationContext());
        }
        DbHandler.getDbHandler(getApplicationContext()).createLocations(locations);
    }

    private void navigateToNextActivity(Roster roster) {

        /*
        * If roster.getAttendanceRequired() == 0 then no attendance is needed, so
        * navigate to hardware health activity, else navigate to camera activity
        * */

        Intent intent = new Intent(this, CameraActivity.class);

        // attendence_required is first saved as 1 for the camera path; when the roster needs no
        // attendance it is overwritten with 0 and saved together with the roster id.
        SharedPreferences sp = getSharedPreferences("share_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("attendence_required", 1);
        editor.apply();

        if (roster.getAttendanceRequired() == 0) {
            editor.putInt("attendence_required", 0);
            editor.putLong("roster_id", roster.getRosterId());
            editor.apply();

            intent = new Intent(this, HardwareHealthActivity.class);
        }
        // The chosen roster goes to whichever activity opens, and this one finishes so Back does
        // not return to the roster choice.
        intent.putExtra("roster", roster);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task, so Back leaves the
        // app instead of going to an earlier screen.
        finishAffinity();
    }

    /**
     * Both drawer methods check the left drawer's state first, so repeated calls do nothing.
     */
    @Override
    public void closeDrawer() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    public void openDrawer() {
        if (mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }
}
