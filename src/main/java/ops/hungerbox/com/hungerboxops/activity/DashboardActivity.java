/*
 * Shows today's attendance list for the saved location in the GlobalAcitivity frame; it creates
 * the dashboard fragment only once and lets Back pop a fragment back stack before it leaves.
 */
package ops.hungerbox.com.hungerboxops.activity;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.fragment.DashBoardFragment;

public class DashboardActivity extends GlobalAcitivity {

    long locationId;

    @Override
    protected void createBaseContainer() {
        // Falls back to 0 when no location has been saved.
        long savedLocationId  = getSharedPreferences("share_pref",MODE_PRIVATE).getLong("locationId",0);
        // After a configuration change the system has already restored the fragment.
        fragment = getSupportFragmentManager().findFragmentByTag("dashboard");
        if(fragment == null) {
            fragment = DashBoardFragment.newInstance(savedLocationId);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_base_container, fragment, "dashboard").commit();
        }
        tvTitle.setText("Today's Attendance List");

    }

    @Override
    public void onBackPressed() {
        // Counts the platform fragment manager's back stack; when that stack is empty, the default
        // Back runs.
        if(getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        }
        else {
            getFragmentManager().popBackStack();
        }
    }
}
