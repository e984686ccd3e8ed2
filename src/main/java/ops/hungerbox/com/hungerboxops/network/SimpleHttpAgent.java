package ops.hungerbox.com.hungerboxops.network;

import android.content.Context;

import java.util.HashMap;

/**
 * A {@link BaseHttpAgent} with its own header map: the usual way to call the server.
 */
public class SimpleHttpAgent<T> extends BaseHttpAgent<T> {

    public SimpleHttpAgent(Context context, String url, ResponseListener<T> responseListener,
                           ContextErrorListener contextErrorListener, Class<T> responseClass) {
        super(context, new HashMap<String, String>(), url, responseListener, contextErrorListener, responseClass);
    }
}
