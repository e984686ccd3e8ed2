/*
 * Shows the hardware health fragment for the saved location in the GlobalAcitivity frame and
 * replaces Back with a yes/no exit dialog. Yes closes this activity and those below it in the
 * task, and no dismisses the dialog.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.view.View;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.fragment.ExitFragment;
import ops.hungerbox.com.hungerboxops.fragment.HardwareHealthFragment;

public class HardwareHealthActivity extends GlobalAcitivity {
    /**
     * Kept in a field because the "no" listener is built before the dialog exists, and it needs
     * the dialog to dismiss it.
     */
    protected ExitFragment exitFragment;

    @Override
    protected void createBaseContainer() {
        long locationId = getSharedPreferences("share_pref",MODE_PRIVATE).getLong("locationId",0);
        // After a configuration change the system has already restored the fragment.
        fragment = getSupportFragmentManager().findFragmentByTag("hardware_health");
        if(fragment == null) {

            fragment = HardwareHealthFragment.newInstance(locationId);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_base_container, fragment, "hardware_health").commit();
        }
        tvTitle.setText("Hardware Health");
    }

    @Override
    public void onBackPressed() {
        showBackPressedMessage();
    }

    protected void showBackPressedMessage() {
        // Each Back press builds a new dialog and adds it under the tag "exit".
        exitFragment = ExitFragment.newInstance("Do you want to exit?", "yes", "no", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFragment.dismiss();
            }
        });
        exitFragment.setCancelable(true);
        getSupportFragmentManager().beginTransaction().add(exitFragment, "exit").commitAllowingStateLoss();
    }
}
