/*
 * Wraps Volley calls to one URL and hands the results back through callbacks. A constructor fills
 * the caller's header map with a JSON content type, origin and version headers and, unless told
 * not to, a bearer token read from the "share_pref" preferences. The get, post, put and delete
 * methods then queue a CustomBaseRequest through VolleySingleton using those headers, sending a
 * parsed T to the ResponseListener and failures to the shared errorListener. Object bodies are
 * first turned into JSON off the main thread by StringifyTask, which then calls the string post or
 * put. The two static uploadImage methods work apart from the instance state, sending a shrunk
 * copy of a local image as a blocking multipart POST through Apache HttpClient.
 */
package ops.hungerbox.com.hungerboxops.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import ops.hungerbox.com.hungerboxops.activity.LoginActivity;
import ops.hungerbox.com.hungerboxops.checklist.model.ChecklistAnswer;
import ops.hungerbox.com.hungerboxops.model.ErrorResponse;
import ops.hungerbox.com.hungerboxops.util.AppUtil;
import ops.hungerbox.com.hungerboxops.util.ImageDecodeAsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * T is the type that each successful response body is parsed into, given as responseClass.
 */
public class BaseHttpAgent<T> {

    private static final String TAG = BaseHttpAgent.class.getSimpleName();
    ResponseListener<T> responseListener;
    ContextErrorListener contextErrorListener;
    /**
     * The caller's own map: the constructors add entries to it, and the agent keeps that same
     * reference rather than a copy.
     */
    HashMap<String, String> headers;
    String url;
    Class<T> responseClass;
    Context context;
    /**
     * Null unless the constructor that takes a hook is used; only get and getWithOutHeader pass it
     * on to the request.
     */
    JsonParserHook jsonParserHook;
    private static String ORIGIN_HEADER = "x-origin";
    private static String VERSION_HEADER = "x-version";
    private static String ORIGIN_HEADER_ANDROID = "ops_app";
    private static String ANALYTICS_SESSION_HEADER = "x-analytics-session";
    private static String ANALYTICS_DEVICE_ID_HEADER = "x-analytics-device-id";
    private static final String authTokenFinal = "YOUR_AUTH_TOKEN";
    /**
     * Type codes that tell StringifyTask which send method to call once the JSON is ready.
     */
    public static final int POST = 1;
    public static final int PUT = 2;

    /**
     * Shared failure handler for every request this agent queues; it does nothing unless a
     * ContextErrorListener was given.
     */
    ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (contextErrorListener != null) {
                try {

                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        int errorCode = error.networkResponse.statusCode;
                        // A 401 with a non-null context logs the user out: the alarm is stopped,
                        // the stored token is removed, and LoginActivity is started as the only
                        // task, with the listener not called. With a null context the listener
                        // gets 401 and an empty message.
                        if(errorCode == ContextErrorListener.NOT_AUTH){
                            if(context instanceof Context){
                                AppUtil.stopAlarm(context);
                                SharedPreferences.Editor editor = context.getSharedPreferences("share_pref", Context.MODE_PRIVATE).edit();
                                editor.remove("user_token");
                                editor.apply();
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            } else {
                                contextErrorListener.handleError(error.networkResponse.statusCode, "");
                            }
                        } else {
                            // Any other status with a body: the body is read as UTF-8 JSON into
                            // ErrorResponse, and its debugMessage goes both to the listener and to
                            // a short toast. If decoding fails, a fixed message is used for both
                            // instead.
                            String errorString = new String(error.networkResponse.data, "UTF-8");
                            Gson gson = new Gson();

                            try {
                                ErrorResponse errorResponse = gson.fromJson(errorString, ErrorResponse.class);
                                contextErrorListener.handleError(error.networkResponse.statusCode, errorResponse.debugMessage);
                                Toast.makeText(context, errorResponse.debugMessage, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                contextErrorListener.handleError(error.networkResponse.statusCode, "cant parse the error from server");
                                Toast.makeText(context, "cant parse the error from server", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // No response at all, such as a timeout or no network, is reported as
                        // NO_NET_CONNECTION (0).
                        contextErrorListener.handleError(ContextErrorListener.NO_NET_CONNECTION, "cant parse the error from server");
                    }
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Reads the stored token so that a logged-in user's requests carry "Authorization: Bearer
     * <token>"; an empty token adds no header. Failures are only logged, and since the origin and
     * version headers are set inside the same try, a failure before them leaves them out.
     */
    public BaseHttpAgent(Context context, HashMap<String, String> headers, final String url, final ResponseListener<T> responseListener,
                         ContextErrorListener contextErrorListener, Class<T> responseClass) {
        this.context = context;
        this.headers = headers;
        this.url = url;
        this.responseListener = responseListener;
        this.contextErrorListener = contextErrorListener;
        this.responseClass = responseClass;

        errorListener.setUrl(url);
        // Content-type is always set, overwriting any value the caller put in the map.
        headers.put("Content-type", "application/json");

        try {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
            String token = sharedPreferences.getString("user_token", "");
            if (!token.isEmpty()) {
                headers.put("Authorization", "Bearer " + token);
            }
            headers.put(ORIGIN_HEADER, ORIGIN_HEADER_ANDROID);
            headers.put(VERSION_HEADER, "1.40");
        } catch (Exception e) {
            Log.e(TAG, "caught exception in BaseHttpAgent : ", e);
        }


    }

    /**
     * Gives the same headers as the token-adding path of the boolean constructor, plus a hook that
     * only GET requests pass on.
     */
    public BaseHttpAgent(Context context, HashMap<String, String> headers, final String url, final ResponseListener<T> responseListener,
                         ContextErrorListener contextErrorListener, Class<T> responseClass, JsonParserHook jsonParserHook) {
        this(context, headers, url, responseListener, contextErrorListener, responseClass, false);

        this.jsonParserHook = jsonParserHook;
    }

    /**
     * With noToken true, no Authorization header is added here, though one already in the caller's
     * map stays. The origin and version headers are set before any preference read, so they are
     * present even when reading the token fails.
     */
    public BaseHttpAgent(Context context, HashMap<String, String> headers, final String url, final ResponseListener<T> responseListener,
                         ContextErrorListener contextErrorListener, Class<T> responseClass, boolean noToken) {
        this.context = context;
        this.headers = headers;
        this.url = url;
        this.responseListener = responseListener;
        this.contextErrorListener = contextErrorListener;
        this.responseClass = responseClass;

        errorListener.setUrl(url);
        headers.put("Content-type", "application/json");
        headers.put(ORIGIN_HEADER, ORIGIN_HEADER_ANDROID);
        headers.put(VERSION_HEADER, "1.40");

        if (!noToken) {
            try {
                SharedPreferences sharedPreferences = this.context.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
                String token = sharedPreferences.getString("user_token", "");
                if (!token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }
            } catch (Exception e) {
                Log.e(TAG, "caught exception in BaseHttpAgent : ", e);
            }
        }
    }

    /**
     * Queues a GET with the prepared headers; the parsed body reaches responseListener on success,
     * and errorListener handles failure.
     */
    public void get() {
        Log.d(BaseHttpAgent.class.getSimpleName(), "headers=>+" + headers.keySet() + "get=>" + url);
        CustomBaseRequest<T> requestInstance = new CustomBaseRequest<>(Request.Method.GET, this.url, headers, this.responseClass, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (responseListener != null)
                    responseListener.response(response);
            }
        }, errorListener, jsonParserHook);
        requestInstance.setTag("get");
        VolleySingleton.getInstance(this.context).addToRequestQueue(requestInstance);
    }

    /**
     * Sends the GET with an empty header map, so no token, content type, origin or version goes
     * out, even though the log line prints the prepared header names.
     */
    public void getWithOutHeader() {
        Log.d(BaseHttpAgent.class.getSimpleName(), "headers=>+" + headers.keySet() + "get=>" + url);
        CustomBaseRequest<T> requestInstance = new CustomBaseRequest<>(Request.Method.GET, this.url, new HashMap<String, String>(), this.responseClass, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (responseListener != null)
                    responseListener.response(response);
            }
        }, errorListener, jsonParserHook);
        requestInstance.setTag("get");
        VolleySingleton.getInstance(this.context).addToRequestQueue(requestInstance);
    }

    /**
     * Returns at once; the JSON is built on the thread pool and the POST is queued later from
     * onPostExecute.
     */
    public void post(Object postObj, HashMap<String, JsonSerializer> serializationClass) {
        new StringifyTask(POST).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postObj, serializationClass);
    }

    /**
     * Sends jsonStr unchanged as the body; no jsonParserHook is passed for POST.
     */
    public void post(String jsonStr) {
        Log.d(BaseHttpAgent.class.getSimpleName(), "headers=>+" + headers.keySet() + "post=>" + url);
        CustomBaseRequest<T> requestStringInstance = new CustomBaseRequest<>(Request.Method.POST, this.url, jsonStr, headers, this.responseClass, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (responseListener != null)
                    responseListener.response(response);
            }
        }, errorListener);
        requestStringInstance.setTag("post");
        VolleySingleton.getInstance(this.context).addToRequestQueue(requestStringInstance);
    }

    public void put(Object postObj, HashMap<String, JsonSerializer> serializationClass) {
        new StringifyTask(PUT).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postObj, serializationClass);
    }

    /**
     * Same as the string post but with PUT, under the "put" tag.
     */
    public void put(String jsonStr) {
        Log.d(BaseHttpAgent.class.getSimpleName(), "put headers=>+" + headers.keySet() + "get=>" + url);
        CustomBaseRequest<T> requestStringInstance = new CustomBaseRequest<>(Request.Method.PUT, this.url, jsonStr, headers, this.responseClass, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (responseListener != null)
                    responseListener.response(response);
            }
        }, errorListener);
        requestStringInstance.setTag("put");
        VolleySingleton.getInstance(this.context).addToRequestQueue(requestStringInstance);
    }

    /**
     * Queues a DELETE with the prepared headers, without the tag the other methods set.
     */
    public void delete() {
        /*Delete request */
        CustomBaseRequest<T> requestObjectInstance = new CustomBaseRequest<>(Request.Method.DELETE, this.url, headers, this.responseClass, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (responseListener != null) {
                    responseListener.response(response);
                }
            }
        }, errorListener);
        /*Add the request queue */
        VolleySingleton.getInstance(this.context).addToRequestQueue(requestObjectInstance);
    }

    /**
     * Uploads an image, re-compressed, as a multipart request along with the model's AWS fields.
     */
    public static String uploadImage(Context context, String imagePath, ImageParamModel imageParamModel) {
        // Declared before the try so that the finally block can delete the temporary copy.
        File tmp = null;
        try {
            Hashtable<String, String> params = new Hashtable<String, String>();
            // The only query parameter; with no ops value, the URL ends in "/?" with nothing after
            // it.
            if (imageParamModel.getOps() != null) {
                params.put("ops", imageParamModel.getOps());
            }
            HttpClient httpClient = new DefaultHttpClient();
            File localImagePath = new File(imagePath);
            HttpPost httpPost = new HttpPost(imageParamModel.getUrl() + "/?" + getPostParamString(params));
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.STRICT);
            // The text after the last dot picks the output format; with no dot, lastIndexOf gives
            // -1 and the whole name is used, which falls to PNG. For "shot.JPG" the extension is
            // "JPG", so the image is written as JPEG at quality 50.
            String extension = localImagePath.getName().substring(localImagePath.getName().lastIndexOf(".") + 1);
            for (String key : imageParamModel.getAwsFields().keySet()) {
                multipartEntityBuilder.addTextBody(key, imageParamModel.getAwsFields().get(key));
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
            String token = sharedPreferences.getString("user_token", "");
            // The header is added even when no token is stored, giving "Bearer " with nothing
            // after it.
            httpPost.addHeader("Authorization", "Bearer " + token);
            // Decodes a sampled bitmap with 350 and 250 as the size hint, so the upload is a
            // smaller re-encoded copy rather than the file's own bytes.
            Bitmap bitmap = ImageDecodeAsyncTask.decodeSampledBitmapFromResource(localImagePath.getAbsolutePath(), 350, 250);
            // The temporary copy keeps the source file name in the cache directory, so it replaces
            // any earlier copy with that name. It is removed when the upload ends, however it ends.
            tmp = new File(context.getCacheDir(), localImagePath.getName());
            try (FileOutputStream fileOutputStream = new FileOutputStream(tmp)) {
                // PNG and WEBP are written at quality 100 and JPEG at 50; any other extension is
                // written as PNG under its original name.
                if (extension.equalsIgnoreCase("png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                } else if (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                } else if (extension.equalsIgnoreCase("webp")) {
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fileOutputStream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }
            }
            // The part keeps the original file name even when its content was written in another
            // format.
            multipartEntityBuilder.addBinaryBody("file", tmp, ContentType.MULTIPART_FORM_DATA, localImagePath.getName());


            httpPost.setEntity(multipartEntityBuilder.build());
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse == null) {
                return null;
            }
            httpResponse.getEntity();
            // BasicResponseHandler throws for a status of 300 or more, which the outer catch turns
            // into null; of the rest, only 200 and 204 return the body, and every other path
            // returns null.
            String response = new BasicResponseHandler().handleResponse(httpResponse);
            try {
                if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK || httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    return response;
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    String responseString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.has("status_code") && jsonObject.get("status_code").toString().equals("500")) {
                        if (jsonObject.has("message")) {
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
        return null;
    }

    /**
     * Uploads an image, re-compressed, as a multipart request along with the checklist answer's fields.
     * Returns the server's message on a 500 error, "No Internet Connection" for an unknown host, otherwise null.
     */
    public static String uploadImage(Context context, String imagePath, ImageParamModel imageParamModel, ChecklistAnswer checklistAnswer) {
        File tmp = null;
        try {
            Hashtable<String, String> params = new Hashtable<String, String>();
            HttpClient httpClient = new DefaultHttpClient();
            File localImagePath = new File(imagePath);
            // No query parameters are added, so the URL always ends in "/?".
            HttpPost httpPost = new HttpPost(imageParamModel.getUrl() + "/?" + getPostParamString(params));
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.STRICT);
            String extension = localImagePath.getName().substring(localImagePath.getName().lastIndexOf(".") + 1);
            SharedPreferences sharedPreferences = context.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
            String token = sharedPreferences.getString("user_token", "");
            httpPost.addHeader("Authorization", "Bearer " + token);
            // Uses the same sizing and format choice as the other uploadImage: PNG and WEBP at
            // 100, JPEG at 50, and any other extension as PNG.
            Bitmap bitmap = ImageDecodeAsyncTask.decodeSampledBitmapFromResource(localImagePath.getAbsolutePath(), 350, 250);
            // The temporary copy is removed when the upload ends, however it ends.
            tmp = new File(context.getCacheDir(), localImagePath.getName());
            try (FileOutputStream fileOutputStream = new FileOutputStream(tmp)) {
                if (extension.equalsIgnoreCase("png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                } else if (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                } else if (extension.equalsIgnoreCase("webp")) {
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fileOutputStream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }
            }
            multipartEntityBuilder.addBinaryBody("file", tmp, ContentType.MULTIPART_FORM_DATA, localImagePath.getName());
            // Only set answer fields are sent: null strings are left out, and a rating or
            // temperature of 0 is treated as unset and left out too.
            if (checklistAnswer.getComment() != null) {
                multipartEntityBuilder.addTextBody("comment", checklistAnswer.getComment());
            }
            if (checklistAnswer.getTextAns() != null) {
                multipartEntityBuilder.addTextBody("textAns", checklistAnswer.getTextAns());
            }
            if (checklistAnswer.getId() != null) {
                multipartEntityBuilder.addTextBody("id", checklistAnswer.getId());
            }
            if (checklistAnswer.getRating() != 0) {
                multipartEntityBuilder.addTextBody("rating", checklistAnswer.getRating() + "");
            }
            // booleanAns is sent as the text "true" or "false".
            if (checklistAnswer.isBooleanAns() != null) {
                multipartEntityBuilder.addTextBody("booleanAns", checklistAnswer.isBooleanAns() + "");
            }
            if (checklistAnswer.getFileUrl() != null) {
                multipartEntityBuilder.addTextBody("file_url", checklistAnswer.getFileUrl() + "");
            }
            if (checklistAnswer.getTemperatureAns() != 0) {
                multipartEntityBuilder.addTextBody("temperatureAns", checklistAnswer.getTemperatureAns() + "");
            }
            httpPost.setEntity(multipartEntityBuilder.build());
            HttpResponse httpResponse = null;
            // Only an unknown host, as when there is no network, gets its own message; other I/O
            // failures fall to the outer catch and return null.
            try {
                httpResponse = httpClient.execute(httpPost);
            } catch (UnknownHostException e) {
                return "No Internet Connection";
            }
            if (httpResponse == null) {
                return null;
            }

            Log.e("status_code", httpResponse.getStatusLine().getStatusCode() + "");
            // Success is not checked here, so a 2xx also ends in null. A 500 body must parse as
            // JSON with status_code equal to "500" and have a message; a body that is not JSON
            // throws and returns null.
            if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                String responseString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.has("status_code") && jsonObject.get("status_code").toString().equals("500")) {
                    if (jsonObject.has("message")) {
                        return jsonObject.get("message").toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
        return null;
    }

    /**
     * Joins the entries as key=value pairs separated by &, without URL encoding; {ops=x} gives
     * "ops=x". The order follows the Hashtable's enumeration, not the insertion order.
     */
    private static String getPostParamString(Hashtable<String, String> params) {
        if (params.size() == 0)
            return "";
        StringBuffer buf = new StringBuffer();
        Enumeration<String> keys = params.keys();
        while (keys.hasMoreElements()) {
            buf.append(buf.length() == 0 ? "" : "&");
            String key = keys.nextElement();
            buf.append(key).append("=").append(params.get(key));
        }
        return buf.toString();
    }

    /**
     * Turns params[0] into JSON in the background, with the serializers of params[1], then sends it
     * as POST or PUT according to type.
     */
    class StringifyTask extends AsyncTask<Object, Integer, String> {
        /**
         * POST or PUT; any other value makes onPostExecute send nothing.
         */
        int type;

        public StringifyTask(int type) {
            this.type = type;
        }

        @Override
        protected String doInBackground(Object... params) {
            Object postObj = params[0];
            // params[1] maps a class's name to the serializer that writes that class.
            GsonBuilder gsonBuilder = new GsonBuilder();
            // An unknown class name stops serialization with IllegalArgumentException instead of
            // being skipped.
            HashMap<String, JsonSerializer> serializers = (HashMap<String, JsonSerializer>) params[1];
            if (serializers != null) {
                for (Map.Entry<String, JsonSerializer> entry : serializers.entrySet()) {
                    try {
                        gsonBuilder.registerTypeAdapter(Class.forName(entry.getKey()), entry.getValue());
                    } catch (ClassNotFoundException e) {
                        throw new IllegalArgumentException("No class " + entry.getKey() + " to serialize", e);
                    }
                }
            }
            Gson gson = gsonBuilder.create();
            // Gson writes a null postObj as the text "null".
            return gson.toJson(postObj);
        }

        @Override
        protected void onPostExecute(String json) {
            // Runs on the main thread; a null result is sent as an empty body rather than passed
            // on.
            if (json == null) {
                json = "";
            }
            super.onPostExecute(json);
            Log.d("stringify",json);
            // Calls the outer agent's string send, so the request uses this agent's URL, headers
            // and listeners.
            switch (type){
                case POST:
                    post(json);
                    break;
                case PUT:
                    put(json);
                    break;
            }
        }
    }
}
