/*
 * Shows a day's rosters in a RecyclerView. Each row carries its company, location, start and end
 * times, and a mark-in or mark-out state chosen from the roster's flags, its roster type and the
 * current time. Tapping a row stores the roster's end time and a multiple-attendance flag in
 * shared preferences, then hands the roster to RosterSelectedListener. Tapping the mark-out button
 * runs checkLocationSetting, a confirmation popup, one location fix and a POST with the logout
 * flag, after which the row is updated in place. markedInRosterId decides whether other rows may
 * be selected; it is set while an open roster's row is bound and cleared after a mark-out.
 */
package ops.hungerbox.com.hungerboxops.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSerializer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.viewholders.MultiRosterViewHolder;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.Attendance;
import ops.hungerbox.com.hungerboxops.model.Roster;
import ops.hungerbox.com.hungerboxops.model.RostersResponse;
import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.service.AlarmService;
import ops.hungerbox.com.hungerboxops.service.LocationService;
import ops.hungerbox.com.hungerboxops.util.AppUtil;
import ops.hungerbox.com.hungerboxops.util.DateTimeUtil;

public class MultiRosterListAdapter  extends RecyclerView.Adapter<MultiRosterViewHolder> {

    private ArrayList<Roster> rosters = null;
    private LayoutInflater inflater;
    private Activity activity;
    private RostersResponse rostersResponse;
    /**
     * Id of the roster that is marked in but not out, where 0 means none is open. Binding sets it,
     * viewChangeAfterMarkOut clears it, and row clicks read it.
     */
    private long markedInRosterId = 0;
    /**
     * Set to 0 before each mark-out confirmation and to 1 once the first location fix is sent, so
     * a second callback from the same request does not post again.
     */
    private long count = 0;
    /**
     * Set once in the constructor by checkIfAllRostersDisabled. When true, the first row of a
     * type-2 list stays enabled even though its attendance window has not opened.
     */
    private boolean allRostersDisabled=false;
    /**
     * Created anew for each mark-out request and dismissed by either the success or the error
     * callback of that request.
     */
    private ProgressDialog progressBar;
    private CardView cardView;
    private RosterSelectedListener rosterSelectedListener;
    private Context context;
    private boolean markOut;

    public interface RosterSelectedListener {
        void onRosterSelected(Roster roster);
    }


    /**
     * rostersResponse must be non-null. The rosters are sorted before checkIfAllRostersDisabled
     * runs, because that check walks the list from its first element.
     */
    public MultiRosterListAdapter(Context context, Activity activity,
                                  RostersResponse rostersResponse,
                                  RosterSelectedListener rosterSelectedListener) {

        this.rostersResponse = rostersResponse;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.context=context;
        this.rosterSelectedListener = rosterSelectedListener;
        this.rosters = rostersResponse.getRosters();
        if (rosters != null)
            Collections.sort(rosters);
        checkIfAllRostersDisabled();

    }

    @NonNull
    @Override
    public MultiRosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_multi_roster, parent,false);

        return new MultiRosterViewHolder(view);


    }


    @Override
    public void onBindViewHolder(@NonNull final MultiRosterViewHolder holder, int position) {

        final Roster roster = rosters.get(position);

        // A recycled holder keeps the state another roster left on it, so the row starts again
        // from the layout's state.
        holder.itemView.setEnabled(true);
        holder.tvAttendanceRequired.setTypeface(null, Typeface.NORMAL);
        holder.btMarkIn.setVisibility(View.VISIBLE);
        holder.btMarkIn.setImageResource(R.drawable.mark_attendance);
        holder.btAttendanceOut.setVisibility(View.GONE);
        holder.btAttendanceOut.setEnabled(true);
        holder.btAttendanceOut.setImageResource(R.drawable.mark_out);
        holder.tvMarkOut.setText(R.string.roster_mark_attendance);

        holder.tvCompany.setText(roster.getCompanyName());

        holder.tvLocation.setText(roster.getLocationName());

        // Keeps the text before the first comma of the formatted start time. When that text is 7
        // characters long, a 0 is prefixed so it becomes 8 characters; any other length is shown
        // as is. The end time below follows the same rule.
        if(DateTimeUtil.getTimeStringFor(roster.getStartTime()).split(",")[0].length()==7)
            holder.tvStartTime.setText("0"+DateTimeUtil.getTimeStringFor(roster.getStartTime()).split(",")[0]);
        else
            holder.tvStartTime.setText(DateTimeUtil.getTimeStringFor(roster.getStartTime()).split(",")[0]);

        if(DateTimeUtil.getTimeStringFor(roster.getEndTime()).split(",")[0].length()==7)
            holder.tvEndTime.setText("0"+DateTimeUtil.getTimeStringFor(roster.getEndTime()).split(",")[0]);
        else
            holder.tvEndTime.setText(DateTimeUtil.getTimeStringFor(roster.getEndTime()).split(",")[0]);

        // Read once per bind, and the mark-out button's listener reuses this value, so there it
        // reflects when the row was bound, not when it is tapped.
        long currentTime=System.currentTimeMillis();

        // This roster is open, so record its id in markedInRosterId to block selecting any other
        // roster until it is marked out.
        if (roster.getMarkIn() == 1 && roster.getMarkOut() == 0) {
            holder.btAttendanceOut.setVisibility(View.VISIBLE);
            holder.tvMarkOut.setText("Mark Out");
            holder.btMarkIn.setVisibility(View.GONE);
            markedInRosterId = roster.getRosterId();

        }
        // Marked-out type-1 rosters go to disableForTheDay. Start and end times are in seconds, so
        // an end time of 1,000 is compared as 1,000,000 ms.
        if(rostersResponse.getRosterType() == 1 &&  roster.getMarkOut() == 1){
            if(currentTime > roster.getEndTime()*1000L)
                disableForTheDay(holder,roster,true);
            else
                disableForTheDay(holder,roster,false);
        }

        // Minutes before a roster's start at which attendance opens, read from the stored config
        // on every bind.
        int allowed_attendance_time=DbHandler.getDbHandler(context).getConfig().getAllowed_attendance_time();
        if(rostersResponse.getRosterType()==2)
        {
            // A type-2 row is greyed out until its window opens. With allowed_attendance_time 15,
            // the window opens 15*60*1000 = 900,000 ms before start, so a roster starting at
            // 36,000 s (36,000,000 ms) is enabled from 35,100,000 ms.
            if(!(currentTime >= roster.getStartTime()*1000L - allowed_attendance_time*60*1000))
            {
                // When every roster starts in the future, the first row in sorted order is left
                // enabled, so the list still has one selectable row.
                if(!(allRostersDisabled && position==0)) {
                    holder.itemView.setEnabled(false);
                    holder.btMarkIn.setImageDrawable(activity.getResources().getDrawable(R.mipmap.mark_attendance_inactive));
                    holder.tvAttendanceRequired.setTypeface(null,Typeface.BOLD_ITALIC);
                }
            }

            if(currentTime>roster.getEndTime()*1000L) {
                disableForTheDay(holder,roster,true);
            }
            disableForTheDay(holder,roster,false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Another roster is still marked in, so selecting this one is refused with a
                // toast. The open roster itself stays selectable.
                if(markedInRosterId != 0 && markedInRosterId != roster.getRosterId() ) {
                    Toast.makeText(activity,"Please Markout From Previous Location", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences.Editor editor = context.getSharedPreferences("share_pref", Context.MODE_PRIVATE).edit();
                    editor.putLong("END_TIME_SEC", roster.getEndTime());
                    // allow_multiple_attendance is true only for a type-3 roster already marked in
                    // and out, and false otherwise. This overwrites any true left by an earlier
                    // selection.
                    if(rostersResponse.getRosterType() == 3
                            && roster.getMarkIn() == 1
                            && roster.getMarkOut() == 1){
                        editor.putBoolean("allow_multiple_attendance", true);
                    }else{
                        editor.putBoolean("allow_multiple_attendance", false);
                    }
                    // apply() writes to disk asynchronously, but the in-memory preferences already
                    // hold these values when the listener runs.
                    editor.apply();
                    rosterSelectedListener.onRosterSelected(roster);
                }

            }
        });

        holder.btAttendanceOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A type-2 roster past its end time and never marked in gets a toast instead of
                // the location flow. This is the Time Over row, whose button disableForTheDay
                // leaves enabled.
                if(currentTime>roster.getEndTime()*1000L && rostersResponse.getRosterType()==2 && roster.getMarkIn()==0){
                    Toast.makeText(context,"Time is over at this cafeteria",Toast.LENGTH_SHORT).show();
                }else {
                    checkLocationSetting(roster,holder);
                }
            }

        });

    }
    @Override
    public int getItemCount() {
        return rosters == null ? 0 : rosters.size();
    }



    /**
     * Counts rosters, from the start of the sorted list, whose start time is still ahead. If all
     * of them are ahead, allRostersDisabled is set. An empty list also sets it, since 0 equals 0;
     * a null list leaves it unset.
     */
    private void checkIfAllRostersDisabled() {
        if (rosters == null) {
            return;
        }

        long currentTime=System.currentTimeMillis();
        int disableCount=0;
        // Example: with three rosters where the second has already started, the loop stops at
        // index 1 with a count of 1. That does not equal 3, so the flag stays false.
        for(int i=0;i<rostersResponse.getRosters().size();i++){
            if(currentTime<rosters.get(i).getStartTime()*1000L)
                disableCount=disableCount+1;
            else
                break;
        }

        if(disableCount==rostersResponse.getRosters().size()){
            allRostersDisabled=true;
        }

    }


    /**
     * Reached only when location is on, and the confirmation popup appears before any location
     * request starts. context must be a FragmentActivity, since it is cast to one to add the
     * popup.
     */
    private void startLocationChange(final Roster roster,final MultiRosterViewHolder holder) {
        count = 0;
        GenericPopUpFragment fragment = GenericPopUpFragment.newInstance(
                "Signing out from this site? Please Confirm.",
                "OK", "CANCEL", new GenericPopUpFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onPositiveInteraction() {
                        final LocationService locationService = new LocationService();
                        locationService.setupLocationManager(context);
                        locationService.setLocationCallbackListener(new LocationService.LocationCallback() {
                            @Override
                            public void onLocationReceived(double latitude, double longitude) {


                                // Only the first fix after confirming is sent; count then keeps
                                // any later fix from sending again.
                                if (count == 0) {
                                    sendLocationToServer(latitude, longitude,roster,holder);
                                    count = 1;
                                }

                                // The listener is removed and the updater destroyed after the
                                // first fix, so location updates stop once a fix has arrived.
                                locationService.setLocationCallbackListener(null);
                                locationService.destroyLocationUpdater();
                            }
                        });

                        // Requests a location, and the result arrives through the callback set
                        // above.
                        locationService.startLocationServiceForLocation(context);
                    }

                    @Override
                    public void onNegativeInteraction() {
                    }
                });
        fragment.setCancelable(true);
        ((FragmentActivity)context).getSupportFragmentManager().beginTransaction().add(fragment,"success").commitAllowingStateLoss();


    }


    /**
     * Posts a logout Attendance for this roster to UrlConstant.LOCATION_DETAILS with the given
     * coordinates. A progress dialog stays up until the success or error callback dismisses it.
     */
    private void sendLocationToServer(double latitude, double longitude, Roster roster, final MultiRosterViewHolder holder) {
        progressBar = new ProgressDialog(context);
        progressBar.setMessage("Marking you Out....");
        progressBar.show();

        String deviceId = AppUtil.macAddress(context);
        Attendance attendance = new Attendance();
        attendance.setDeviceId(deviceId);
        attendance.setLatitude(latitude);
        attendance.setLongitude(longitude);
        attendance.setLocationId(roster.getLocationId());
        attendance.setRosterId(roster.getRosterId());
        attendance.setAttendanceLogout(true);
        String url = UrlConstant.LOCATION_DETAILS;
        SimpleHttpAgent<RostersResponse> simpleHttpAgent = new SimpleHttpAgent<RostersResponse>(context, url, new ResponseListener<RostersResponse>() {
                    @Override
                    public void response(RostersResponse response) {

                        // On success, AlarmService is started with end_time_flag set, the row is
                        // updated by viewChangeAfterMarkOut, and AppUtil.dataSendService is called
                        // before the dialog closes.
                        Intent service = new Intent(context, AlarmService.class);
                        service.putExtra("end_time_flag", true);
                        context.startService(service);
                        Toast.makeText(context, "Mark Out Successfully", Toast.LENGTH_SHORT).show();
                        viewChangeAfterMarkOut(holder,roster);
                        AppUtil.dataSendService(context);
                        progressBar.dismiss();

                    }

                }, new ContextErrorListener() {

                    @Override
                    public void handleError(final int responseCode, String message) {
                        // 408 and 0 are treated as no connectivity and get a toast; other errors get
                        // a generic one. Every error is logged.
                        if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                                || responseCode == NO_NET_CONNECTION) {
                            Toast.makeText(context, "No Internet, please try again", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(context, "Some Error Occurred", Toast.LENGTH_SHORT).show();
                        }

                        Log.e("opsdev", message);
                        progressBar.dismiss();
                    }
                }, RostersResponse.class

        );
        simpleHttpAgent.post(attendance, new HashMap<String, JsonSerializer>());

    }

    /**
     * Updates the row locally instead of reloading. Clearing markedInRosterId makes other rosters
     * selectable again. Types 1 and 2 show Completed, and other types offer attendance again.
     */
    private void viewChangeAfterMarkOut(MultiRosterViewHolder holder,Roster roster) {
        markedInRosterId=0;
        holder.btAttendanceOut.setVisibility(View.GONE);
        roster.setMarkOut(1);
        if(rostersResponse.getRosterType()==2 || rostersResponse.getRosterType()==1){
            disableForTheDay(holder,roster,false);
        }else{
            holder.tvMarkOut.setText("Mark\nAttendance");
            holder.btMarkIn.setVisibility(View.VISIBLE);
            holder.btAttendanceOut.setVisibility(View.GONE);
        }
    }


    /**
     * endTimePassed is true when the roster's end time has passed. A roster that is both marked in
     * and marked out shows Completed. A past-end roster never marked in shows Time Over, and its
     * button stays enabled.
     */
    private void disableForTheDay(MultiRosterViewHolder holder,Roster roster,boolean endTimePassed) {

            if((roster.getMarkIn()==1 && roster.getMarkOut()==1) || (endTimePassed && roster.getMarkIn()==0)) {
                holder.itemView.setEnabled(false);
                holder.tvMarkOut.setText("Completed");
                holder.btMarkIn.setVisibility(View.GONE);
                holder.btAttendanceOut.setEnabled(false);
                holder.btAttendanceOut.setVisibility(View.VISIBLE);
                holder.btAttendanceOut.setImageResource(R.mipmap.completed);
                if(endTimePassed && roster.getMarkIn()==0){
                    holder.tvMarkOut.setText("Time Over");
                    holder.btAttendanceOut.setImageResource(R.mipmap.absent);
                    holder.btAttendanceOut.setEnabled(true);
                }
            }
    }


    private void checkLocationSetting(Roster roster, MultiRosterViewHolder holder) {

        // When location is off, the user is sent to the system location settings and nothing else
        // happens, so mark-out must be tapped again after turning it on.
        if (!LocationService.isLocationEnabled(activity.getApplicationContext())) {
            Toast.makeText(context, "Please Turn On Your Location", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            startLocationChange(roster,holder);
        }

    }


}
