/*
 * Holds the server's "now" value and fetches it. getTime builds a SimpleHttpAgent for
 * CURRENT_TIME, parses the reply into this class, and passes the result or error to the caller's
 * listeners.
 */
package ops.hungerbox.com.hungerboxops.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class CurrentTime {
    @SerializedName("now")
    public long currentTime;

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
    /**
     * Asynchronous: nothing is returned, and the parsed time arrives through
     * currentTimeResponseListener. The error code and description go unchanged to errorListener.
     */
    public static void getTime(Context context, final ResponseListener<CurrentTime> currentTimeResponseListener, final ContextErrorListener errorListener) {
        String url = UrlConstant.CURRENT_TIME;
        SimpleHttpAgent<CurrentTime> httpAgent = new SimpleHttpAgent<>(context, url,new ResponseListener<CurrentTime>() {
            @Override
            public void response(CurrentTime currentTime) {
                currentTimeResponseListener.response(currentTime);
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorDescription) {
                errorListener.handleError(errorCode,errorDescription);
            }
        }, CurrentTime.class);
        // Unlike the other fetch helpers here, this one calls the agent's getWithOutHeader variant
        // instead of get(), so callers should not assume the same request headers are sent.
        httpAgent.getWithOutHeader();

    }
}
