/*
 * Starts ManualUrlActivity from the MainActivity it holds; MainActivity runs it directly when its
 * progress bar is long-pressed.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.content.Intent;

import ops.hungerbox.com.hungerboxops.util.ManualUrlActivity;

class ManualUrlRunnable implements Runnable {
    private final MainActivity mainActivity;

    ManualUrlRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        mainActivity.startActivity(new Intent(mainActivity, ManualUrlActivity.class));
    }
}
