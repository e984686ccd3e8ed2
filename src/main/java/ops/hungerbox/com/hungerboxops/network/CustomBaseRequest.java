/*
 * Wraps one Volley call. The constructors store the headers, the body and the parsing choice, and
 * Volley asks for the headers and body when it sends. parseNetworkResponse turns the reply into T
 * on Volley's worker thread, and deliverResponse hands the result to the listener. A parsing
 * failure becomes a ParseError, which Volley routes to the error listener instead.
 */
package ops.hungerbox.com.hungerboxops.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request that sends the given headers and optional JSON body and parses the reply into
 * the response class with Gson (or with the hook, when one is given). An empty body parses to null.
 */
public class CustomBaseRequest<T> extends Request<T> {
    private final HashMap<String, String> headers;
    private final Class<T> responseClass;
    private final Response.Listener<T> listener;
    private final JsonParserHook jsonParserHook;
    private final String jsonBody;

    /**
     * Every public constructor ends in the private one, and no public constructor takes both a
     * body and a hook.
     */
    public CustomBaseRequest(int method, String url, HashMap<String, String> headers, Class<T> responseClass,
                             Response.Listener<T> listener, ErrorListener errorListener, JsonParserHook jsonParserHook) {
        this(method, url, null, headers, responseClass, listener, errorListener, jsonParserHook);
    }

    public CustomBaseRequest(int method, String url, String jsonBody, HashMap<String, String> headers, Class<T> responseClass,
                             Response.Listener<T> listener, ErrorListener errorListener) {
        this(method, url, jsonBody, headers, responseClass, listener, errorListener, null);
    }

    public CustomBaseRequest(int method, String url, HashMap<String, String> headers, Class<T> responseClass,
                             Response.Listener<T> listener, ErrorListener errorListener) {
        this(method, url, null, headers, responseClass, listener, errorListener, null);
    }

    private CustomBaseRequest(int method, String url, String jsonBody, HashMap<String, String> headers, Class<T> responseClass,
                              Response.Listener<T> listener, ErrorListener errorListener, JsonParserHook jsonParserHook) {
        super(method, url, errorListener);
        this.jsonBody = jsonBody;
        this.headers = headers;
        this.responseClass = responseClass;
        this.listener = listener;
        this.jsonParserHook = jsonParserHook;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the map passed in, as it is, without a copy.
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // This content type is declared on every request, even one without a body.
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null jsonBody means no body is written at all.
        return jsonBody == null ? null : jsonBody.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the Content-Type header, and UTF-8 is used when the header
            // names none.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T parsed = jsonParserHook != null ? jsonParserHook.parse(body, responseClass)
                    : new Gson().fromJson(body, responseClass);
            // parseCacheHeaders builds Volley's cache entry from the reply's headers.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this on the main thread, and only after parsing succeeded.
        listener.onResponse(response);
    }
}
