/*
 * Robolectric tests for vendor control at location 10. VendorViewActivity shows the vendors of the
 * occasion picked in a spinner as a grid split into active and inactive sections; flipping a
 * vendor's switch asks for confirmation in a popup fragment tagged "success" and changes that
 * vendor's schedule row in the stub Store, and tapping a vendor opens MenuViewActivity with a tab
 * per category, whose item switches change menu_items rows. Helpers turn the grid into text lines
 * such as "Tiffin Corner on" and find menu rows by item name, and the tests compare these with the
 * seeded Store tables, which some tests edit first. Every test starts logged in with locationId 10
 * stored.
 */
package ops.hungerbox.com.hungerboxops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ops.hungerbox.com.hungerboxops.vendor.activity.MenuViewActivity;
import ops.hungerbox.com.hungerboxops.vendor.activity.VendorViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/**
 * Vendor control (issue 11): vendors per occasion with search, a vendor off and on, a vendor's menu
 * by category, menu items off and on, and the rules these rest on. The seed (stubs/server/seed/
 * vendor.json) gives Cafe A (location 10) the occasions Breakfast, Lunch, Snacks and Dinner every
 * day; Tiffin Corner (21) and Spice Route (22) serve all of them, Juice Bar (23) all but is off at
 * Lunch, Chaat House (24) is off at Lunch and Dinner.
 * A tall screen keeps the whole vendor grid laid out.
 */
@Config(qualifiers = "h1000dp")
public class VendorControlTest extends AppTestBase {

    @Before
    public void loggedInAtCafeA() {
        // The locationId matches the location whose occasions occasionId reads; commit() writes
        // before any screen is built.
        loginAs("ops");
        prefs().edit().putLong("locationId", 10).commit();
    }

    @Test
    public void vendorsOfTheOccasionAnotherOccasionAndSearch() {
        // The test does not rely on which occasion the spinner starts on: names are sorted before
        // comparing, and the grid is checked against expected for whatever occasion is selected.
        VendorViewActivity screen = openVendors();
        Spinner occasions = screen.findViewById(R.id.sp_occasion);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < occasions.getCount(); i++) {
            names.add((String) occasions.getItemAtPosition(i));
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("Breakfast", "Dinner", "Lunch", "Snacks"), names);
        assertEquals(expected(selectedOccasion(screen)), grid(screen));

        // Picks whichever of Lunch and Dinner is not already selected, so the selection really
        // changes and the list reloads.
        String other = "Lunch".equals(selectedOccasion(screen)) ? "Dinner" : "Lunch";
        select(screen, other);
        assertTrue(idleUntil(() -> grid(screen).equals(expected(other))));

        // a list that reloads empties the search box (the screen's own rule): type again then
        EditText search = screen.findViewById(R.id.et_search);
        // The box is retyped only when its text differs, so each poll restores "TIFF" after a
        // reload emptied it; Tiffin Corner matching "TIFF" shows the search ignores case, and the
        // inactive section then counts 0.
        assertTrue(idleUntil(() -> {
            if (!"TIFF".equals(search.getText().toString())) {
                search.setText("TIFF");
            }
            return grid(screen).equals(Arrays.asList("Active Vendors (1)", "Tiffin Corner on", "Inactive Vendors (0)"));
        }));
    }

    @Test
    public void vendorOffAndOnAgainSwitchesItsScheduleForTheOccasion() {
        VendorViewActivity screen = openVendors();
        // The schedule row is the live JsonObject held by the Store, so reading it after the flips
        // sees the server's change.
        JsonObject schedule = schedule(21, selectedOccasion(screen));

        flip(screen, "Tiffin Corner");
        // The confirmation text differs by direction: "disable" when switching off, "enable" when
        // switching back on.
        assertEquals("Are you sure you want disable this vendor", popup(screen));
        tapOk(screen);
        // the list reloaded: the vendor is among the inactive ones
        assertTrue(idleUntil(() -> inactive(screen).contains("Tiffin Corner off")));
        assertFalse(schedule.get("enabled").getAsBoolean());

        flip(screen, "Tiffin Corner");
        assertEquals("Are you sure you want enable this vendor", popup(screen));
        tapOk(screen);
        // The wait also checks the vendor has left the inactive section, since the reloaded grid
        // must list it only as active.
        assertTrue(idleUntil(() -> grid(screen).contains("Tiffin Corner on")
                && !inactive(screen).contains("Tiffin Corner on")));
        assertTrue(schedule.get("enabled").getAsBoolean());
    }

    @Test
    public void enabledVendorOpensItsMenuWithATabPerCategory() {
        MenuViewActivity menu = openMenuOf(openVendors(), "Tiffin Corner");

        assertEquals("Tiffin Corner", ((TextView) menu.findViewById(R.id.tv_vendor_name)).getText().toString());
        TabLayout tabs = menu.findViewById(R.id.tl_menu);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            categories.add(tabs.getTabAt(i).getText().toString());
        }
        Collections.sort(categories);
        assertEquals(Arrays.asList("Beverages", "Meals", "South Indian"), categories);

        View thali = row(menu, "Meals", "Veg Thali");
        // The price is shown with the rupee sign, a space and the amount; the food-type icon is
        // compared by the mipmap it was created from.
        assertEquals("\u20B9 120", ((TextView) thali.findViewById(R.id.tv_menu_item_price)).getText().toString());
        assertEquals(R.mipmap.veg, foodType(thali));
        assertTrue(((SwitchCompat) thali.findViewById(R.id.sw_active)).isChecked());
        assertEquals(R.mipmap.non_veg, foodType(row(menu, "Meals", "Chicken Biryani")));
        // a disabled item is listed too, switched off
        assertFalse(((SwitchCompat) row(menu, "Beverages", "Filter Coffee").findViewById(R.id.sw_active)).isChecked());
    }

    @Test
    public void menuItemOffAndOnChangesTheItemOnTheServer() {
        MenuViewActivity menu = openMenuOf(openVendors(), "Tiffin Corner");
        // Items are seeded per occasion, so the id is looked up by name together with the occasion
        // the vendor screen passed in the "current_occasion" extra.
        JsonObject dosa = Store.find("menu_items", "id", menuItemId("Masala Dosa",
                menu.getIntent().getIntExtra("current_occasion", 0)));

        ((SwitchCompat) row(menu, "South Indian", "Masala Dosa").findViewById(R.id.sw_active)).performClick();
        // Both the Store change and the toast are awaited; the second wait re-finds the row on
        // each poll, because the list may rebuild it before the switch shows unchecked.
        assertTrue(idleUntil(() -> !dosa.get("enabled").getAsBoolean()
                && "Menu Status Changed".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(idleUntil(() -> !itemSwitch(menu, "South Indian", "Masala Dosa").isChecked()));

        // Clearing the toasts makes sure the second "Menu Status Changed" comes from the second
        // click.
        ShadowToast.reset();
        itemSwitch(menu, "South Indian", "Masala Dosa").performClick();
        assertTrue(idleUntil(() -> dosa.get("enabled").getAsBoolean()
                && "Menu Status Changed".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(idleUntil(() -> itemSwitch(menu, "South Indian", "Masala Dosa").isChecked()));
    }

    @Test
    public void menuItemWithoutANameLeavesTheSearchWorking() {
        // Only Filter Coffee loses its name field; the menu still opens, "dosa" narrows it to the
        // one South Indian tab, and clearing the search brings back all three tabs.
        for (JsonObject m : Store.where("menu_items", "vendor_id", 21)) {
            if ("Filter Coffee".equals(m.get("name").getAsString())) {
                m.remove("name");
            }
        }
        MenuViewActivity menu = openMenuOf(openVendors(), "Tiffin Corner");
        TabLayout tabs = menu.findViewById(R.id.tl_menu);
        EditText search = menu.findViewById(R.id.et_search);
        search.setText("dosa");
        assertEquals(1, tabs.getTabCount());
        row(menu, "South Indian", "Masala Dosa");
        search.setText("");
        assertEquals(3, tabs.getTabCount());
    }

    @Test
    public void onlyTheScheduleOfTheChosenOccasionIsSwitched() {
        VendorViewActivity screen = openVendors();
        String chosen = "Lunch".equals(selectedOccasion(screen)) ? "Dinner" : "Lunch";
        select(screen, chosen);
        assertTrue(idleUntil(() -> grid(screen).equals(expected(chosen))));

        // Spice Route (22) is switched off for the chosen occasion only.
        flip(screen, "Spice Route");
        tapOk(screen);
        JsonObject switched = schedule(22, chosen);
        assertTrue(idleUntil(() -> !switched.get("enabled").getAsBoolean()));
        // Each of vendor 22's schedules must be disabled exactly when it is the switched row; the
        // identity check works because the Store hands out the same objects.
        for (JsonObject s : Store.where("vendor_schedules", "vendor_id", 22)) {
            assertEquals(s == switched, !s.get("enabled").getAsBoolean());
        }
    }

    @Test
    public void noScheduleForTheOccasionSendsNothingAndPutsTheSwitchBack() {
        VendorViewActivity screen = openVendors();
        JsonObject schedule = schedule(21, selectedOccasion(screen));
        // the vendor's schedule goes away after the list was shown; the other occasions' stay
        Store.table("vendor_schedules").remove(schedule);

        // With the occasion's schedule gone, confirming leaves the vendor on, hides the progress
        // bar and leaves every remaining schedule of vendor 21 enabled.
        flip(screen, "Tiffin Corner");
        tapOk(screen);
        assertTrue(idleUntil(() -> grid(screen).contains("Tiffin Corner on") && progressGone(screen)));
        for (JsonObject s : Store.where("vendor_schedules", "vendor_id", 21)) {
            assertTrue(s.get("enabled").getAsBoolean());
        }

        // and none at all that weekday
        Store.table("vendor_schedules").removeAll(Store.where("vendor_schedules", "vendor_id", 21));
        // The same holds once vendor 21 has no schedule left at all.
        flip(screen, "Tiffin Corner");
        tapOk(screen);
        assertTrue(idleUntil(() -> grid(screen).contains("Tiffin Corner on") && progressGone(screen)));
    }

    @Test
    public void noVendorForTheOccasionShowsItsPopupAndStopsTheProgress() {
        // Clearing every schedule leaves no vendor for the occasion, so the screen is built
        // directly instead of through openVendors, which waits for a non-empty grid.
        Store.table("vendor_schedules").clear();
        VendorViewActivity screen = Robolectric.buildActivity(VendorViewActivity.class).setup().get();

        assertTrue(idleUntil(() -> "No Vendor Available".equals(popup(screen))));
        // The progress bar must already be hidden while the popup is up.
        assertTrue(progressGone(screen));
        // Cancel leaves the screen
        ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("success").getView()
                .findViewById(R.id.bt_no_exit).performClick();
        assertTrue(screen.isFinishing());
    }

    private VendorViewActivity openVendors() {
        // Waits for a non-empty grid and a hidden progress bar, so the first list load has
        // finished before a test reads or clicks cells.
        VendorViewActivity screen = Robolectric.buildActivity(VendorViewActivity.class).setup().get();
        assertTrue(idleUntil(() -> !grid(screen).isEmpty() && progressGone(screen)));
        return screen;
    }

    private MenuViewActivity openMenuOf(VendorViewActivity screen, String vendor) {
        // Building the menu screen from the intent the cell click started keeps its extras, such
        // as "current_occasion".
        cell(screen, vendor).performClick();
        MenuViewActivity menu = Robolectric.buildActivity(MenuViewActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> ((TabLayout) menu.findViewById(R.id.tl_menu)).getTabCount() > 0
                && progressGone(menu)));
        return menu;
    }

    /** The vendors the seed gives an occasion, as {@link #grid} shows them. */
    private static List<String> expected(String occasion) {
        // The lists are compared in order. Lunch has Juice Bar and Chaat House off, so 2 active
        // and 2 inactive; Dinner has only Chaat House off. Breakfast and Snacks fall to the
        // default, where Chaat House is not listed at all.
        switch (occasion) {
            case "Lunch":
                return Arrays.asList("Active Vendors (2)", "Tiffin Corner on", "Spice Route on",
                        "Inactive Vendors (2)", "Juice Bar off", "Chaat House off");
            case "Dinner":
                return Arrays.asList("Active Vendors (3)", "Tiffin Corner on", "Spice Route on", "Juice Bar on",
                        "Inactive Vendors (1)", "Chaat House off");
            default:
                return Arrays.asList("Active Vendors (3)", "Tiffin Corner on", "Spice Route on", "Juice Bar on",
                        "Inactive Vendors (0)");
        }
    }

    /** The grid's cells in order, blank ones left out: header texts and "name on|off" by the switch. */
    private static List<String> grid(AppCompatActivity screen) {
        // Vendor cells always end in " on" or " off", so only headers with empty text are skipped.
        // A holder that is not laid out adds "?", which makes the comparison fail rather than drop
        // a vendor; the tall-screen qualifier keeps every position laid out.
        RecyclerView rv = screen.findViewById(R.id.rl_active_vendor);
        List<String> cells = new ArrayList<>();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                cells.add("?");
                continue;
            }
            TextView header = holder.itemView.findViewById(R.id.tv_active_vendor);
            String text = header != null ? header.getText().toString()
                    : ((TextView) holder.itemView.findViewById(R.id.tv_vendor_name)).getText()
                    + (((SwitchCompat) holder.itemView.findViewById(R.id.sw_active)).isChecked() ? " on" : " off");
            if (!text.isEmpty()) {
                cells.add(text);
            }
        }
        return cells;
    }

    /** The grid's cells after the "Inactive Vendors" header (empty while it is not shown). */
    private static List<String> inactive(AppCompatActivity screen) {
        // The sublist starts at the header itself; for Lunch it is ["Inactive Vendors (2)", "Juice
        // Bar off", "Chaat House off"].
        List<String> cells = grid(screen);
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i).startsWith("Inactive Vendors")) {
                return cells.subList(i, cells.size());
            }
        }
        return new ArrayList<>();
    }

    /**
     * Only attached children are searched, so a vendor that is not laid out fails with
     * AssertionError; header cells are passed over because they have no tv_vendor_name.
     */
    private static View cell(AppCompatActivity screen, String vendor) {
        RecyclerView rv = screen.findViewById(R.id.rl_active_vendor);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.tv_vendor_name);
            if (name != null && vendor.contentEquals(name.getText())) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no vendor " + vendor);
    }

    /** The user flips the vendor's switch. */
    private static void flip(AppCompatActivity screen, String vendor) {
        // Waiting for the popup lets tapOk rely on the "success" fragment and its view existing.
        cell(screen, vendor).findViewById(R.id.sw_active).performClick();
        assertTrue(idleUntil(() -> popup(screen) != null));
    }

    private static void tapOk(AppCompatActivity screen) {
        // Taps the popup's confirm control, found in the "success" fragment's view.
        screen.getSupportFragmentManager().findFragmentByTag("success").getView()
                .findViewById(R.id.tv_ok_exit).performClick();
    }

    private static String selectedOccasion(AppCompatActivity screen) {
        return (String) ((Spinner) screen.findViewById(R.id.sp_occasion)).getSelectedItem();
    }

    private static void select(AppCompatActivity screen, String occasion) {
        Spinner spinner = screen.findViewById(R.id.sp_occasion);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (occasion.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no occasion " + occasion);
    }

    /** The vendor's schedule row on the stand-in for the Cafe A occasion of that name. */
    private static JsonObject schedule(int vendorId, String occasion) {
        // Returns the first of the vendor's schedules whose occasion_id is the id of the
        // location-10 occasion with that name.
        long occasionId = occasionId(occasion);
        for (JsonObject s : Store.where("vendor_schedules", "vendor_id", vendorId)) {
            if (s.get("occasion_id").getAsLong() == occasionId) {
                return s;
            }
        }
        throw new AssertionError("no schedule");
    }

    private static long occasionId(String occasion) {
        // Only occasions of location 10 are searched, matching the locationId stored before each
        // test.
        for (JsonObject o : Store.where("occasions", "location_id", 10)) {
            if (o.get("name").getAsString().equals(occasion)) {
                return o.get("id").getAsLong();
            }
        }
        throw new AssertionError("no occasion " + occasion);
    }

    /** Tiffin Corner's item of that name for the occasion. */
    private static long menuItemId(String name, long occasionId) {
        // Only Tiffin Corner's (vendor 21) items are searched, and both the name and the occasion
        // must match.
        for (JsonObject m : Store.where("menu_items", "vendor_id", 21)) {
            if (m.get("name").getAsString().equals(name) && m.get("occasion_id").getAsLong() == occasionId) {
                return m.get("id").getAsLong();
            }
        }
        throw new AssertionError("no item " + name);
    }

    /** The row of the item on the category's page, after choosing its tab. */
    private static View row(MenuViewActivity menu, String category, String item) {
        // Every tab whose text equals the category is selected; the row is then polled for because
        // the pager may create the page's views later, and the one-element array lets the lambda
        // hand the found view out.
        TabLayout tabs = menu.findViewById(R.id.tl_menu);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (category.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        View[] found = new View[1];
        assertTrue(idleUntil(() -> (found[0] = find(menu.findViewById(R.id.vp_menu), item)) != null));
        return found[0];
    }

    private static SwitchCompat itemSwitch(MenuViewActivity menu, String category, String item) {
        return row(menu, category, item).findViewById(R.id.sw_active);
    }

    private static View find(View root, String item) {
        // The row is taken as the grandparent of the name TextView, so the item layout keeps the
        // name two levels below the row's root.
        if (root.getId() == R.id.tv_menu_item_name && item.contentEquals(((TextView) root).getText())) {
            return (View) root.getParent().getParent();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View row = find(((ViewGroup) root).getChildAt(i), item);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    private static int foodType(View row) {
        // The drawable's shadow reports the resource id it was created from, which the tests
        // compare with R.mipmap.veg or R.mipmap.non_veg.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_food_type)).getDrawable()).getCreatedFromResId();
    }

    private static boolean progressGone(AppCompatActivity screen) {
        // Compares against GONE, so a progress bar that is only invisible still counts as showing.
        return screen.findViewById(R.id.pb_load).getVisibility() == View.GONE;
    }

    /** The message of the popup on screen, or null. */
    private static String popup(AppCompatActivity screen) {
        // Gives null both when no "success" fragment exists and when its view has not been created
        // yet.
        Fragment popup = screen.getSupportFragmentManager().findFragmentByTag("success");
        return popup == null || popup.getView() == null ? null
                : ((TextView) popup.getView().findViewById(R.id.tv_title)).getText().toString();
    }
}
