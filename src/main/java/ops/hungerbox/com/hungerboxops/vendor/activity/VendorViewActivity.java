/*
 * Shows the vendors of one location, split into active and inactive sections, and lets an operator
 * switch a vendor between the two. Loading runs as a chain of HTTP calls. The occasions for the
 * location fill the spinner, the selected occasion's vendors fill a two-column grid, and the
 * search box filters that list locally without a request. Toggling a vendor asks for confirmation,
 * fetches server time to pick the weekday, looks up the vendor's schedule for that day and
 * occasion, posts the new availability, then reloads from the occasions step. The location and
 * selected occasion ids sit in fields shared by these callbacks, and failures show a Retry/Cancel
 * popup or a toast.
 */
package ops.hungerbox.com.hungerboxops.vendor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonSerializer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.CurrentTime;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.vendor.adapter.VendorListAdapter;
import ops.hungerbox.com.hungerboxops.vendor.model.Availbility;
import ops.hungerbox.com.hungerboxops.vendor.model.ListOccasions;
import ops.hungerbox.com.hungerboxops.vendor.model.OcassionReposne;
import ops.hungerbox.com.hungerboxops.vendor.model.Occasions;
import ops.hungerbox.com.hungerboxops.vendor.model.Schedules;
import ops.hungerbox.com.hungerboxops.vendor.model.Vendor;
import ops.hungerbox.com.hungerboxops.vendor.model.VendorHeader;
import ops.hungerbox.com.hungerboxops.vendor.model.VendorSchedules;
import ops.hungerbox.com.hungerboxops.vendor.util.GridSpacingItemDecoration;

public class VendorViewActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView tvTitle;
    TextView tvActiveVendor;
    RecyclerView rlActiveVendor;
    RecyclerView rlInactiveVendor;
    TextView tvInactiveVendor;
    ProgressBar pbLoad;
    EditText etSearch;
    Spinner spOccasions;
    SwipeRefreshLayout pageRefresh;
    VendorListAdapter vendorListAdapter;
    /**
     * Grid cells in display order, mixing VendorHeader items for section titles and blank cells
     * with Vendor items; rebuilt from scratch on every setUpVendorData call.
     */
    ArrayList<Object> vendorListObject;
    /**
     * Read from the "share_pref" preferences in onCreate, 0 when absent, and sent as locationId on
     * the occasion, vendor and schedule requests.
     */
    private long locationId;
    private long companyId;
    /**
     * Occasion id of the spinner's current selection, set in getVendorDetails; setVendorDisable
     * matches schedules against it and the adapter receives it.
     */
    private int currentOccasion;
    /**
     * Full unfiltered vendor list of the latest details response; the search filter always starts
     * from this list, never from the filtered grid.
     */
    private ArrayList<Vendor> vendorDataLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_view);
        toolbar = findViewById(R.id.tb_global);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvActiveVendor = findViewById(R.id.tv_active_vendor);
        rlActiveVendor = findViewById(R.id.rl_active_vendor);
        pbLoad = findViewById(R.id.pb_load);
        etSearch = findViewById(R.id.et_search);
        spOccasions = findViewById(R.id.sp_occasion);
        pageRefresh = findViewById(R.id.page_refresh);
        vendorDataLists = new ArrayList<>();
        tvTitle.setText("Vendors");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        spOccasions.setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = getSharedPreferences("share_pref", MODE_PRIVATE);
        companyId = sharedPreferences.getLong("companyId", 0);
        locationId = sharedPreferences.getLong("locationId", 0L);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds the grid from vendorDataLists, so filtering is local and
                // sends no request.
                filterVendorName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pageRefresh.setEnabled(true);
        pageRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageRefresh.setEnabled(true);
                // A pull restarts the whole chain from the occasions call, which resets the
                // spinner and, through its selection, the vendor grid.
                getListOccasions(locationId);
            }
        });
        pageRefresh.setColorSchemeColors(getResources().getColor(R.color.button_orange));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start too, since onResume follows onCreate, and again each time the screen
        // returns to the foreground.
        getListOccasions(locationId);

    }

    private void getListOccasions(long locationId) {
        String url = UrlConstant.LIST_OCCASIONS + "?locationId=" + locationId;
        // The swipe indicator is dismissed at once; pbLoad shows progress for the request instead.
        pageRefresh.setRefreshing(false);
        pbLoad.setVisibility(View.VISIBLE);
        new SimpleHttpAgent<Occasions>(getApplicationContext(), url, new ResponseListener<Occasions>() {
            @Override
            public void response(Occasions response) {
                pbLoad.setVisibility(View.GONE);
                // An empty occasion list leads to the popup, whose Retry repeats this call and
                // whose Cancel closes the screen.
                if (response != null && response.getListOccasions().size() > 0) {
                    setupOccasions(response.getListOccasions());
                } else showError("No Occasion Available For this vendor!");
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorString) {
                pbLoad.setVisibility(View.GONE);
                // 0 and 408 both mean the request never got a response
                if (errorCode == ContextErrorListener.NO_NET_CONNECTION || errorCode == ContextErrorListener.TIMED_OUT) {
                    showError("No Internet Connection");
                } else {
                    showError(errorString);
                }
            }
        }, Occasions.class).get();
    }

    /**
     * Replaces the spinner adapter with the occasion names in server order, so spinner position i
     * maps to listOccasions.get(i).
     */
    private void setupOccasions(final ArrayList<ListOccasions> listOccasions) {
        ArrayList<String> occasionNames = new ArrayList<>();
        for (ListOccasions occasion : listOccasions
        ) {
            occasionNames.add(occasion.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, occasionNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOccasions.setAdapter(adapter);
        spOccasions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its initial selection, so the first occasion's vendors
                // load without a tap.
                getVendorDetails(listOccasions.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getVendorDetails(ListOccasions occasion) {
        currentOccasion = occasion.getOccasionId();
        // withDisabled=true asks for disabled vendors as well; they fill the inactive section.
        String url = UrlConstant.VENDOR_DETAILS + "?locationId=" + locationId + "&occasionId=" + currentOccasion + "&withDisabled=true";
        pbLoad.setVisibility(View.VISIBLE);
        new SimpleHttpAgent<OcassionReposne>(VendorViewActivity.this, url, new ResponseListener<OcassionReposne>() {
            @Override
            public void response(OcassionReposne response) {
                if (response != null && response.getOcassions() != null && response.getOcassions().size() > 0) {
                    pbLoad.setVisibility(View.GONE);
                    // Only the first entry of the response is read, and its vendors become the new
                    // unfiltered list.
                    vendorDataLists = response.getOcassions().get(0).getVendorResponse().vendor;
                    setUpVendorData(vendorDataLists);
                    // Clearing the search box fires the text watcher, which filters with empty
                    // text and so redraws the grid with every vendor of the new list.
                    etSearch.setText("");
                } else {
                    pbLoad.setVisibility(View.GONE);
                    showError("No Vendor Available");
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorString) {
                pbLoad.setVisibility(View.GONE);
                if (errorCode == ContextErrorListener.NO_NET_CONNECTION || errorCode == ContextErrorListener.TIMED_OUT) {
                    showError("No Internet Connection");
                } else {
                    showError(errorString);
                }
            }
        }, OcassionReposne.class).get();
    }

    /**
     * Builds the grid list: a title and a blank header, the active vendors, an optional blank pad,
     * another title and blank pair, then the disabled vendors. Example with 3 active and 2
     * inactive vendors: after the first loop the list holds 3. Inserting two headers makes 5,
     * which is odd, so a blank is appended (size 6) and activeVendorsCount becomes 4. Adding the 2
     * disabled vendors gives 8. The inactive title then goes to index 6 with count 8-4-2=2, and
     * its blank partner goes to index 7.
     */
    private void setUpVendorData(ArrayList<Vendor> response) {
        vendorListObject = new ArrayList<>();
        int i = 0;
        for (Vendor vendor : response) {
            if (vendor != null && !vendor.isDisable()) {
                vendorListObject.add(vendor);
                i++;
            }
        }
        int activeVendorsCount = i;
        vendorListObject.add(0, new VendorHeader("Active Vendors (" + activeVendorsCount + ")"));
        vendorListObject.add(1, new VendorHeader(""));
        // pad the active section so the inactive header starts on a new grid row
        if (vendorListObject.size() % 2 != 0) {
            vendorListObject.add(new VendorHeader(""));
            // From here activeVendorsCount counts the cells of the active section with the pad,
            // not vendors; the title above already used the true count.
            activeVendorsCount = activeVendorsCount + 1;
        }

        for (Vendor vendor : response) {
            if (vendor != null && vendor.isDisable()) {
                vendorListObject.add(vendor);
            }
        }
        // Index activeVendorsCount + 2 is the first cell after the top headers and the active
        // section. Subtracting those cells from the size leaves only the disabled vendors, since
        // the inactive headers are not inserted yet.
        vendorListObject.add(activeVendorsCount + 2, new VendorHeader("Inactive Vendors (" + (vendorListObject.size() - (activeVendorsCount) - 2) + ")"));
        vendorListObject.add(activeVendorsCount + 3, new VendorHeader(""));
        // The adapter, layout manager and spacing decoration are created only once. Later calls
        // hand the new list to the existing adapter, so no extra decoration is stacked on each
        // refresh.
        if (vendorListAdapter == null) {
            vendorListAdapter = new VendorListAdapter(this, vendorListObject, currentOccasion, new VendorListAdapter.OnVendorClickListener() {
                @Override
                public void onVendorClick(int id, boolean isDisabled) {
                    showConfirmMessage(id, isDisabled);
                }
            });
            rlActiveVendor.setAdapter(vendorListAdapter);
            rlActiveVendor.setLayoutManager(new GridLayoutManager(this, 2));
            int spacing = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            rlActiveVendor.addItemDecoration(new GridSpacingItemDecoration(2, spacing, false));
            vendorListAdapter.notifyDataSetChanged();
        } else {
            vendorListAdapter.updateVendorList(vendorListObject, currentOccasion);
            vendorListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * isDisabled is the vendor's current state, so the prompt offers the opposite action. The
     * popup cannot be dismissed without a button, and Cancel only redraws the grid from unchanged
     * data.
     */
    private void showConfirmMessage(final int id, final boolean isDisabled) {
        GenericPopUpFragment genericPopUpFragment = GenericPopUpFragment.newInstance(isDisabled ? "Are you sure you want enable this vendor" : "Are you sure you want disable this vendor",
                "Ok", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onPositiveInteraction() {
                        changeVendorState(id, isDisabled);
                    }

                    @Override
                    public void onNegativeInteraction() {
                        if (vendorListAdapter != null) {
                            vendorListAdapter.notifyDataSetChanged();
                        }

                    }
                });
        genericPopUpFragment.setCancelable(false);

        getSupportFragmentManager().beginTransaction()
                .add(genericPopUpFragment, "success")
                .commitAllowingStateLoss();
    }

    /**
     * Fetches the server's current time first, so getVendorSchedules derives the weekday from it
     * rather than from the device clock. A null response only hides the progress bar and ends the
     * toggle.
     */
    private void changeVendorState(final int id, final boolean isDisabled) {
        String url = UrlConstant.CURRENT_TIME;
        pbLoad.setVisibility(View.VISIBLE);
        new SimpleHttpAgent<CurrentTime>(getApplicationContext(), url, new ResponseListener<CurrentTime>() {
            @Override
            public void response(CurrentTime response) {
                pbLoad.setVisibility(View.GONE);
                if (response != null) {
                    getVendorSchedules(id, response.getCurrentTime(), isDisabled);
                }

            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorString) {
                pbLoad.setVisibility(View.GONE);
                if (vendorListAdapter != null) {
                    vendorListAdapter.notifyDataSetChanged();
                }
                // Toggle failures show a toast for network loss, so the screen stays open. Other
                // errors go to showError, whose Cancel closes it.
                if (errorCode == ContextErrorListener.NO_NET_CONNECTION || errorCode == ContextErrorListener.TIMED_OUT) {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    showError(errorString);
                }
            }
        }, CurrentTime.class).getWithOutHeader();
    }

    private void getVendorSchedules(final int id, long currentTime, final boolean isDisabled) {
        Calendar calendar = Calendar.getInstance();
        // currentTime is taken as seconds since the epoch. DAY_OF_WEEK runs from 1 for Sunday to 7
        // for Saturday, so day is 0 to 6; a Wednesday gives 4 - 1 = 3. The calendar uses the
        // device's default time zone.
        Date date = new Date(currentTime * 1000L);
        calendar.setTime(date);
        int day = (calendar.get(Calendar.DAY_OF_WEEK)) - 1;
        // The vendor id is put into the {vid} placeholder of the schedules path.
        String url = UrlConstant.VENDOR_SCHEDULES.replace("{vid}", "" + id);
        url = url + "?dayOfWeek=" + day + "&locationId=" + locationId;

        new SimpleHttpAgent<VendorSchedules>(getApplicationContext(), url, new ResponseListener<VendorSchedules>() {
            @Override
            public void response(VendorSchedules response) {
                // No schedules for that day means no change is sent, and the grid is just redrawn.
                if (response != null && response.getSchedules().size() > 0) {
                    setVendorDisable(response.getSchedules(), isDisabled);
                } else if (vendorListAdapter != null) {
                    vendorListAdapter.notifyDataSetChanged();
                }

            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorString) {
                if (vendorListAdapter != null) {
                    vendorListAdapter.notifyDataSetChanged();
                }
                if (errorCode == ContextErrorListener.NO_NET_CONNECTION || errorCode == ContextErrorListener.TIMED_OUT) {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    showError(errorString);
                }
            }
        }, VendorSchedules.class).get();
    }

    /**
     * Posts the toggle for the schedule entry tied to the current occasion, using its vsId.
     */
    private void setVendorDisable(ArrayList<Schedules> schedules, final boolean isDisabled) {
        int vsId = 0;
        for (Schedules schedule : schedules) {
            // Only the first schedule for the occasion chosen in the spinner is used. If none
            // matches, vsId stays 0 and no request is sent.
            if (schedule.getOccId() == currentOccasion) {
                vsId = schedule.getVsId();
                break;
            }
        }
        if (vsId != 0) {
            Availbility availbility = new Availbility();
            // enabled is set to the old disabled flag, which flips the state. A disabled vendor
            // (true) becomes enabled, and an enabled one (false) becomes disabled.
            availbility.setEnabled(isDisabled);
            availbility.setVsId(vsId);
            String url = UrlConstant.VENDOR_AVAILBILITY;
            new SimpleHttpAgent<Availbility>(getApplicationContext(), url, new ResponseListener<Availbility>() {
                @Override
                public void response(Availbility response) {
                    // On success the whole screen reloads from the occasions call, so the vendor
                    // appears in its new section; the response body is not read.
                    getListOccasions(locationId);
                }
            }, new ContextErrorListener() {
                @Override
                public void handleError(int errorCode, String errorString) {
                    if (vendorListAdapter != null) {
                        vendorListAdapter.notifyDataSetChanged();
                    }
                    if (errorCode == ContextErrorListener.NO_NET_CONNECTION || errorCode == ContextErrorListener.TIMED_OUT) {
                        Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    } else {
                        showError(errorString);
                    }
                }
            }, Availbility.class).post(availbility, new HashMap<String, JsonSerializer>());
        } else if (vendorListAdapter != null) {
            vendorListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds the grid from the vendors in vendorDataLists whose name contains the text. Before
     * any details response the list is empty, so the grid shows only the headers: the inactive
     * title lands at index 2 with count 2-0-2=0.
     */
    private void filterVendorName(String text) {
        if (vendorDataLists != null) {
            ArrayList<Vendor> filterList = new ArrayList<>();
            for (Vendor vendor : vendorDataLists) {
                // The match is a case-insensitive substring. Empty text matches every vendor. Null
                // entries are skipped, as setUpVendorData does.
                if (vendor != null && vendor.getName().toLowerCase().contains(text.toLowerCase())) {
                    filterList.add(vendor);
                }
            }
            setUpVendorData(filterList);
        }
    }

    /**
     * Shows a popup with the message that can't be dismissed without a button. Retry restarts
     * loading from the occasions call, and Cancel closes this screen. It is committed with
     * commitAllowingStateLoss, so it is still added after the activity state has been saved.
     */
    public void showError(String error) {
        GenericPopUpFragment genericPopUpFragment = GenericPopUpFragment.newInstance(error,
                "Retry", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onPositiveInteraction() {
                        getListOccasions(locationId);
                    }

                    @Override
                    public void onNegativeInteraction() {
                        VendorViewActivity.this.finish();
                    }
                });
        genericPopUpFragment.setCancelable(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(genericPopUpFragment, "success").commitAllowingStateLoss();
    }


}
