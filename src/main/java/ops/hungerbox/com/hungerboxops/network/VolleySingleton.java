package ops.hungerbox.com.hungerboxops.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, made from the application context.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final Context appContext;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context appContext) {
        this.appContext = appContext;
        this.requestQueue = Volley.newRequestQueue(appContext);
    }

    /**
     * The queue of the running application; a new application (process) gets a new queue.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new VolleySingleton(appContext);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
