/*
 * Shows one vendor's menu for a location, with one pager tab per category, and lets the user
 * switch items on or off. onCreate reads the vendor and occasion ids from the intent and the
 * company and location ids from preferences, then fetches the occasions; selecting a spinner entry
 * fetches the menu, which setUpMenuData stores in menuData and setUpMenuFragment groups by
 * category into MenuPagerAdapter. The search box filters menuData by name and rebuilds the tabs. A
 * status toggle sends a PUT, then reloads starting from the occasions request. Every error goes
 * through showError, whose Retry restarts at getListOccasions.
 */
package ops.hungerbox.com.hungerboxops.vendor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonSerializer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.vendor.adapter.MenuPagerAdapter;
import ops.hungerbox.com.hungerboxops.vendor.model.EnableMenu;
import ops.hungerbox.com.hungerboxops.vendor.model.ListOccasions;
import ops.hungerbox.com.hungerboxops.vendor.model.Menu;
import ops.hungerbox.com.hungerboxops.vendor.model.MenuDetail;
import ops.hungerbox.com.hungerboxops.vendor.model.Occasions;
import ops.hungerbox.com.hungerboxops.vendor.model.VendorData;
import ops.hungerbox.com.hungerboxops.vendor.util.MenuEnableClickListener;

public class MenuViewActivity extends AppCompatActivity implements MenuEnableClickListener {

    /**
     * Comes from the launching intent (0 if absent) and is sent as occasionId in both the menu
     * query and the enableMenu body.
     */
    private int currentOccasion;
    Toolbar toolbar;
    TextView tvTitle, tvVendorName, tvOccasion, tvNoMenuFound;
    Spinner spOccasions;
    TabLayout tlMenu;
    ViewPager vpMenu;
    int vendorId;
    /**
     * Body for the enable/disable PUT; getVendorMenuList builds a new one on every menu load, and
     * changeMenuStatus sends whatever was built last.
     */
    EnableMenu enableMenu;
    ProgressBar pbLoad;
    SwitchCompat swActive;
    EditText etSearch;
    private long locationId, companyId;
    private ProgressDialog pDialog;

    /**
     * Full, unfiltered menu of the last load; filtering reads it but never replaces it, so
     * clearing the search restores every item.
     */
    private ArrayList<MenuDetail> menuData;
    MenuPagerAdapter menuPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_view);

        toolbar = findViewById(R.id.tb_global);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvVendorName = findViewById(R.id.tv_vendor_name);
        swActive = findViewById(R.id.sw_active);
        tvOccasion = findViewById(R.id.tv_occasion);
        spOccasions = findViewById(R.id.sp_occasion);
        tlMenu = findViewById(R.id.tl_menu);
        vpMenu = findViewById(R.id.vp_menu);
        pbLoad = findViewById(R.id.pb_load);
        etSearch = findViewById(R.id.et_search);
        tvNoMenuFound = findViewById(R.id.tv_no_menu_items_found);

        menuData = new ArrayList<>();
        // A single dialog, reused for every status change.
        pDialog = new ProgressDialog(MenuViewActivity.this);

        tvTitle.setText("Menu");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The spinner stays invisible, but its selection listener is the only path to
        // getVendorMenuList, so the menu loads only when an occasion gets selected.
        spOccasions.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        vendorId = intent.getIntExtra("vendor_id", 0);
        currentOccasion = intent.getIntExtra("current_occasion", 0);

        SharedPreferences pref = getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        // Ids stored elsewhere in "share_pref"; each is 0 when nothing is stored.
        companyId = pref.getLong("companyId", 0);
        locationId = pref.getLong("locationId", 0);

        getListOccasions(locationId);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering depends only on the current text, so running it from both this
                // callback and afterTextChanged gives the same result.
                filterMenuName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterMenuName(s.toString());
            }
        });
    }

    private void getListOccasions(long locationId) {

        // For example, locationId 12 gives LIST_OCCASIONS + "?locationId=12".
        String endPoint = UrlConstant.LIST_OCCASIONS + "?locationId=" + locationId;

        pbLoad.setVisibility(View.VISIBLE);

        SimpleHttpAgent<Occasions> listOccasionHttpAgent = new SimpleHttpAgent<>(getApplicationContext(),
                endPoint,
                new ResponseListener<Occasions>() {
                    @Override
                    public void response(final Occasions response) {
                        pbLoad.setVisibility(View.GONE);
                        // A null response and an empty occasion list both show the error popup,
                        // whose Retry repeats this request.
                        if (response != null
                                && response.getListOccasions().size() > 0) {

                            setupOccasions(response.getListOccasions());

                        } else {
                            showError("No Occasion Available For this vendor!");
                        }


                    }
                },
                new ContextErrorListener() {
                    @Override
                    public void handleError(int errorCode,
                                            String errorMessage) {

                        pbLoad.setVisibility(View.GONE);
                        // Lost connections and timeouts share one message; any other error shows
                        // the listener's message text unchanged.
                        if (errorCode == ContextErrorListener.NO_NET_CONNECTION || errorCode == ContextErrorListener.TIMED_OUT) {
                            showError("No Internet Connection");
                        } else {
                            showError(errorMessage);
                        }

                    }
                }, Occasions.class);
        listOccasionHttpAgent.get();
    }

    private void setupOccasions(final ArrayList<ListOccasions> listOccasions) {

        ArrayList<String> occasions = new ArrayList<>();

        for (ListOccasions occasion : listOccasions) {
            occasions.add(occasion.getName());
        }
        // Spinner positions match listOccasions indices, which the selection listener relies on to
        // look up the chosen occasion.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, occasions);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOccasions.setAdapter(spinnerArrayAdapter);

        spOccasions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                getVendorMenuList(listOccasions.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void getVendorMenuList(ListOccasions occasion) {

        enableMenu = new EnableMenu();

        Calendar c = Calendar.getInstance();
        // The occasion timestamp is in seconds, so it is multiplied by 1000L to give the
        // milliseconds Date expects.
        c.setTime(new Date(occasion.getCurrentTimestamp() * 1000L));

        // Calendar numbers SUNDAY as 1 through SATURDAY as 7, so day runs from 0 to 6 with Sunday
        // as 0; a Wednesday gives 4 - 1 = 3.
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        enableMenu.setDayOfWeek(day);
        // The body holds the ids as strings; the query below sends the same values.
        enableMenu.setLocationId(locationId + "");
        enableMenu.setOccasionId(currentOccasion);
        enableMenu.setRefreshCache(true);
        enableMenu.setVendorId(vendorId + "");

        String apiEndPoint = UrlConstant.MENU_DETAILS + "?" +
                "dayOfWeek=" + day + "&" +
                "locationId=" + locationId + "&" +
                "occasionId=" + currentOccasion + "&" +
                "vendorId=" + vendorId + "&" +
                "withDisabled=true&withInactive=true";
        pbLoad.setVisibility(View.VISIBLE);
        SimpleHttpAgent<Menu> agent = new SimpleHttpAgent<>(getApplicationContext(),
                apiEndPoint, new ResponseListener<Menu>() {
            @Override
            public void response(Menu response) {
                pbLoad.setVisibility(View.GONE);
                // Only a non-empty item list counts as a menu; anything else shows the popup.
                if (response != null
                        && response.getVendorData() != null
                        && response.getVendorData().getVendorMenu().getData().size() > 0) {

                    setUpMenuData(response.getVendorData());

                } else {
                    showError("No Info Available");
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorMessage) {
                pbLoad.setVisibility(View.GONE);
                if (errorCode == ContextErrorListener.NO_NET_CONNECTION || errorCode == ContextErrorListener.TIMED_OUT) {
                    showError("No Internet Connection");
                } else {
                    showError(errorMessage);
                }
            }
        }, Menu.class);
        agent.get();
    }

    private void setUpMenuData(VendorData vendorData) {

        tvVendorName.setText(vendorData.getName());
        tvVendorName.setTypeface(null, Typeface.BOLD);

        // The switch is on only when the active value is exactly 1.
        if (vendorData.getActive() == 1) {
            swActive.setChecked(true);
        } else {
            swActive.setChecked(false);
        }


        // Kept so that later searches filter the newest load.
        menuData = vendorData.getVendorMenu().getData();

        setUpMenuFragment(menuData);

    }

    private void setUpMenuFragment(ArrayList<MenuDetail> menuData) {
        // The HashSet drops duplicate categories, and its iteration order sets the tab order, so
        // tabs do not follow the order the items arrive in.
        Set<String> categoriesSet = new HashSet<>();
        for (MenuDetail menuDetail : menuData) {
            // Null items are skipped here and in the grouping below.
            if (menuDetail != null) {
                categoriesSet.add(menuDetail.getCategory());
            }
        }

        // An empty list (no items, or no search match) hides the tabs and the pager and shows the
        // no-items text instead.
        if (categoriesSet.size() > 0) {
            tvNoMenuFound.setVisibility(View.GONE);
            vpMenu.setVisibility(View.VISIBLE);
            tlMenu.setVisibility(View.VISIBLE);

            ArrayList<String> categories = new ArrayList<>(categoriesSet);

            HashMap<String, ArrayList<MenuDetail>> menuDetailMap = new HashMap<>();
            for (String category : categories) {
                ArrayList<MenuDetail> data = new ArrayList<>();
                for (MenuDetail menuDetail : menuData) {
                    // Each category pass scans the whole list, so building the map costs
                    // categories times items; for example, 5 categories and 100 items mean 500
                    // checks.
                    if (menuDetail != null && category.equals(menuDetail.getCategory())) {

                        data.add(menuDetail);
                    }
                }
                menuDetailMap.put(category, data);
            }
            setUpMenuAdapter(categories, menuDetailMap);
        } else {
            vpMenu.setVisibility(View.GONE);
            tlMenu.setVisibility(View.GONE);
            tvNoMenuFound.setVisibility(View.VISIBLE);
        }
    }

    private void setUpMenuAdapter(ArrayList<String> categories, HashMap<String, ArrayList<MenuDetail>> menuDetailMap) {

        // The adapter is created and tied to the tabs only once; later loads and searches push new
        // data into the same adapter, so the ViewPager and TabLayout are not rebuilt.
        if (menuPagerAdapter == null) {
            menuPagerAdapter = new MenuPagerAdapter(this, categories, getSupportFragmentManager(), menuDetailMap);
            vpMenu.setAdapter(menuPagerAdapter);
            tlMenu.setupWithViewPager(vpMenu);
            vpMenu.destroyDrawingCache();
        } else {
            menuPagerAdapter.updateMenuList(categories, menuDetailMap);
            // This makes the pager, and the tabs linked to it, pick up the new categories.
            menuPagerAdapter.notifyDataSetChanged();
            vpMenu.destroyDrawingCache();
        }
    }

    private void changeMenuStatus(int menuId, final boolean status) {

        String endPoint;
        if (status) {
            // The menu id replaces the "{mid}" placeholder; a true status picks ENABLE_MENU and
            // false picks DISABLE_MENU.
            endPoint = UrlConstant.ENABLE_MENU.replace("{mid}", menuId + "");
        } else {
            endPoint = UrlConstant.DISABLE_MENU.replace("{mid}", menuId + "");
        }

        // Clearing the search fires the text watcher, so the full menuData is shown again before
        // the request goes out.
        etSearch.setText("");
        pDialog.setMessage("Changing Menu Status...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by the user, so it blocks input until the request
        // succeeds or fails.
        pDialog.show();

        SimpleHttpAgent<EnableMenu> agent = new SimpleHttpAgent<>(getApplicationContext(),
                endPoint, new ResponseListener<EnableMenu>() {
            @Override
            public void response(EnableMenu response) {
                pDialog.dismiss();
                // On success everything reloads from the occasions request, so the tabs show the
                // status as the server now reports it.
                getListOccasions(locationId);
                Toast.makeText(getApplicationContext(), "Menu Status Changed", Toast.LENGTH_SHORT).show();
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorMessage) {
                pDialog.dismiss();
                if (errorCode == ContextErrorListener.NO_NET_CONNECTION || errorCode == ContextErrorListener.TIMED_OUT) {
                    showError("No Internet Connection");
                } else {
                    showError(errorMessage);
                }
            }
        }, EnableMenu.class);
        // The body is the enableMenu built by the latest menu load, sent with an empty serializer
        // map.
        agent.put(enableMenu, new HashMap<String, JsonSerializer>());

    }

    private void filterMenuName(String name) {
        // menuData starts as an empty list in onCreate, so before any load a search finds nothing
        // and shows the no-items text.
        if (menuData != null) {
            ArrayList<MenuDetail> listData = new ArrayList<>();
            for (MenuDetail detail : menuData) {
                // Matching is a case-insensitive substring test; an empty query matches every
                // item, one without a name too. Null entries are skipped, as setUpMenuFragment does.
                if (detail == null) {
                    continue;
                }
                String itemName = detail.getName() == null ? "" : detail.getName().toLowerCase();
                if (itemName.contains(name.toLowerCase())) {
                    listData.add(detail);
                }
            }
            // The filtered list goes through the same grouping, so only categories with matching
            // items get tabs.
            setUpMenuFragment(listData);
        }
    }

    public void showError(String error) {
        // Retry always restarts at the occasions request, whichever call failed; Cancel closes the
        // activity.
        GenericPopUpFragment genericPopUpFragment = GenericPopUpFragment.newInstance(error, "Retry",
                "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onPositiveInteraction() {
                        getListOccasions(locationId);
                    }

                    @Override
                    public void onNegativeInteraction() {
                        finish();
                    }
                });
        genericPopUpFragment.setCancelable(false);
        // commitAllowingStateLoss lets the popup be added even after the activity's state is
        // saved, for example when a response arrives while the activity is in the background; the
        // popup may then be lost when the state is restored.
        getSupportFragmentManager().beginTransaction().add(genericPopUpFragment, "success").commitAllowingStateLoss();
    }

    @Override
    public void onButtonEnableClick(int menuId,
                                    boolean isActive) {

        // isActive is the status to set: true enables the item and false disables it.
        changeMenuStatus(menuId, isActive);
    }
}
