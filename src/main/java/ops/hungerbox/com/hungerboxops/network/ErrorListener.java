package ops.hungerbox.com.hungerboxops.network;

import com.android.volley.Response;

/**
 * A Volley error listener that is told the URL of the request it serves.
 */
public abstract class ErrorListener implements Response.ErrorListener {
    String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
