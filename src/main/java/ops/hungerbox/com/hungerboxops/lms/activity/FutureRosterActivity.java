/*
 * Shows the user's roster for the next six days, starting tomorrow, from one server fetch made
 * when the screen is created. The response listener hides the spinner. If the response has a
 * non-empty roster list, setFutureRosterData is called; otherwise the empty-state view is shown.
 * setFutureRosterData turns the list into one flat, ordered list of date headers and roster rows,
 * then gives it to the RecyclerView adapter. Dates are matched as yyyy-MM-dd strings produced by
 * getNextDate, so server dates must use that exact format to appear under a header.
 */
package ops.hungerbox.com.hungerboxops.lms.activity;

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

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.lms.adapter.FutureRosterListAdapter;
import ops.hungerbox.com.hungerboxops.lms.model.FutureRosterDataItem;
import ops.hungerbox.com.hungerboxops.lms.model.FutureRosterDateHeader;
import ops.hungerbox.com.hungerboxops.lms.model.FutureRosterResponse;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class FutureRosterActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView tvTitle;

    ProgressBar pbLoad;

    RecyclerView rlFutureRoster;

    FutureRosterListAdapter futureRosterListAdapter;

    LinearLayout tvNoPending;

    /**
     * Holds FutureRosterDateHeader and FutureRosterDataItem objects together, in display order:
     * each header is followed by that day's rows.
     */
    ArrayList<Object> futureRosterDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_future_roster);

        toolbar = findViewById(R.id.tb_global);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        rlFutureRoster = findViewById(R.id.rl_future_roster);
        pbLoad = findViewById(R.id.pb_load);
        tvNoPending = findViewById(R.id.tv_no_pending);

        tvTitle.setText("Future Roster");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getFutureRosterData();

    }

    private void getFutureRosterData(){
        String url = UrlConstant.FUTURE_ROSTER;
        pbLoad.setVisibility(View.VISIBLE);

        new SimpleHttpAgent<FutureRosterResponse>(
                getApplicationContext(),
                url,
                new ResponseListener() {
                    @Override
                    public void response(Object responseObject) {
                        pbLoad.setVisibility(View.GONE);
                        FutureRosterResponse futureRosterResponse = (FutureRosterResponse) responseObject;
                        // A null response, a null list and an empty list all end here in the
                        // empty-state view, and no rows are built.
                        if(futureRosterResponse != null && futureRosterResponse.getFutureRosterData() != null
                        &&  futureRosterResponse.getFutureRosterData().size() > 0){
                            setFutureRosterData(futureRosterResponse.getFutureRosterData());
                        }else{
                            tvNoPending.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new ContextErrorListener() {
                    @Override
                    public void handleError(int errorCode, String errorMessage) {
                        pbLoad.setVisibility(View.GONE);
                        switch (errorCode) {
                            // A client timeout (HTTP 408) and NO_NET_CONNECTION share the
                            // connectivity toast. Any other code shows the server's message.
                            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                            case NO_NET_CONNECTION:
                                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                FutureRosterResponse.class).get();
    }

    private void setFutureRosterData(List<FutureRosterDataItem> futureRosterDataItemList){

        // The set keeps each distinct roster date once, so each of the six days can be checked for
        // presence before the full list is scanned.
        Set<String> dateSet = new HashSet<String>();
        for(FutureRosterDataItem futureRosterDataItem: futureRosterDataItemList){
            dateSet.add(futureRosterDataItem.getDate());
        }
        List<String> dateListFromRoster = new ArrayList<String>(dateSet);

        List<String> dateList = new ArrayList<>();
        // Offsets run from 1 to 6, so today is never shown. For example, on a Friday the list
        // covers Saturday through Thursday.
        for(int i = 1; i<=6; i++){
            dateList.add(getNextDate(i));
        }

        futureRosterDataList = new ArrayList<>();
        for(String date: dateList){
            futureRosterDataList.add(new FutureRosterDateHeader(date));
           // This check uses exact string equality, while the row match below ignores case. For
           // these numeric date strings the two give the same result.
           if(dateListFromRoster.contains(date)){
               for(FutureRosterDataItem futureRosterDataItem: futureRosterDataItemList){
                   if(futureRosterDataItem.getDate().equalsIgnoreCase(date)){
                       futureRosterDataList.add(futureRosterDataItem);
                       // Once an on-leave row is added for a date, later rows for that date are
                       // skipped. If a day's rows are A (working), B (on leave) and C, only A and
                       // B are shown.
                       if(futureRosterDataItem.isOnLeave()) break;
                   }
               }
           }else{
               // A day with no roster rows gets a placeholder item whose only set field is
               // available=false.
               FutureRosterDataItem futureRosterDataItem = new FutureRosterDataItem();
               futureRosterDataItem.setAvailable(false);
               futureRosterDataList.add(futureRosterDataItem);

           }
        }
        // The adapter and layout manager are created on the first call. Later calls only swap the
        // data and refresh.
        if (futureRosterListAdapter == null) {
            futureRosterListAdapter = new FutureRosterListAdapter(getApplicationContext(), futureRosterDataList);
            rlFutureRoster.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            rlFutureRoster.setAdapter(futureRosterListAdapter);
        } else {
            futureRosterListAdapter.updateListData(futureRosterDataList);
            futureRosterListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the date `days` days from now as yyyy-MM-dd in the device's default time zone. Adding
     * to DAY_OF_YEAR rolls over into the next month or year.
     */
    public String getNextDate(int days) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());   // assigns calendar to given date
        calendar.add(Calendar.DAY_OF_YEAR, days);
        Date nextDate = calendar.getTime();
        // Locale.US keeps the digits ASCII whatever the device language, so the strings can equal
        // the server's yyyy-MM-dd dates.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(nextDate);
    }
}
