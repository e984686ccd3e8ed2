package ops.hungerbox.com.hungerboxops;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import ops.hungerbox.com.hungerboxops.network.UrlConstant;

/**
 * Keeps the application context for code that has none, and the server URLs in step with the
 * "manual_url" setting.
 */
public class MainApplication extends Application {

    public static Context mContext;

    /**
     * Held in a field: the preferences keep their listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener urlListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if ("manual_url".equals(key)) {
                        UrlConstant.load(MainApplication.this);
                    }
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        UrlConstant.load(this);
        getSharedPreferences("share_pref", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(urlListener);
    }
}
