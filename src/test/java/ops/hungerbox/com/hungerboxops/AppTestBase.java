package ops.hungerbox.com.hungerboxops;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.network.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;
import stub.server.Store;

/**
 * Base of the app's tests: one stand-in server on a free port for the whole run, its state seeded
 * afresh and "manual_url" pointed at it before each test, a device with location on. The static
 * helpers play the device's part (permissions, camera, gallery, GPS, NFC) for the tests and the
 * launcher alike.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;
    protected Application app;

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        Store.reset();
        // FileProvider keeps its roots per authority across tests; each test has new folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
        pointAt(app, server.url());
    }

    /** Requests still in flight must not answer into the next test's start. */
    @After
    public void cancelRequests() {
        Object volley = ReflectionHelpers.getStaticField(VolleySingleton.class, "instance");
        if (volley != null) {
            com.android.volley.RequestQueue queue = ReflectionHelpers.getField(volley, "requestQueue");
            queue.cancelAll(request -> true);
            queue.stop();
        }
    }

    /** Stores "manual_url" as ManualUrlActivity does and builds the URLs from it. */
    public static void pointAt(Context context, String url) {
        prefs(context).edit().putString("manual_url", url).commit();
        UrlConstant.load(context);
    }

    /** A phone as it usually is: time from the network, location on, its media store. */
    public static void setUpDevice(Context context) {
        ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (!(media instanceof DeviceMediaStore)) {
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            DeviceMediaStore store = new DeviceMediaStore(media);
            store.attachInfo(context, info);
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        }
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
    }

    protected SharedPreferences prefs() {
        return prefs(app);
    }

    /** Stores a token of the seeded user and the user name, as LoginActivity does. */
    protected void loginAs(String username) {
        JsonObject user = Store.find("users", "username", username);
        prefs().edit().putString("user_token", Store.tokenFor(user)).putString("user_name", username).commit();
    }

    /**
     * Runs the main looper (where Volley answers arrive) until the condition holds; false after 10 s.
     */
    public static boolean idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Answers the activity's last permission request as a user tapping Allow (the prompt's start is
     * taken off the started list); false when none is asked.
     */
    public static boolean grantAsked(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked == null) {
            return false;
        }
        ShadowActivity.IntentForResult prompt = shadowOf(activity).peekNextStartedActivityForResult();
        if (prompt != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(prompt.intent.getAction())) {
            shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).getNextStartedActivity();
        }
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return true;
    }

    /** A small real JPEG, as a camera would write it. */
    public static byte[] photo() {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3366cc));
        g.fillRect(0, 0, 64, 48);
        g.setColor(Color.ORANGE);
        g.fillOval(16, 8, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The camera app's part: writes a photo where the capture intent's EXTRA_OUTPUT points and hands
     * RESULT_OK to the activity that asked for it.
     */
    public static void answerCamera(Activity requester, Intent capture) throws IOException {
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (uri != null) {
            File target = new File(uri.getPath());
            if ("content".equals(uri.getScheme())) {
                Object paths = ReflectionHelpers.callStaticMethod(FileProvider.class, "getPathStrategy",
                        ReflectionHelpers.ClassParameter.from(Context.class, requester),
                        ReflectionHelpers.ClassParameter.from(String.class, uri.getAuthority()));
                target = ReflectionHelpers.callInstanceMethod(paths, "getFileForUri", ReflectionHelpers.ClassParameter.from(Uri.class, uri));
            }
            try (OutputStream out = new FileOutputStream(target)) {
                out.write(photo());
            }
        }
        shadowOf(requester).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /**
     * The gallery's part: a picture stored in the device's media store (which answers its path in
     * the DATA column) is handed with RESULT_OK and its uri to the activity that asked.
     */
    public static void answerGallery(Activity requester, Intent pick) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "gallery_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri uri = requester.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = requester.getContentResolver().openOutputStream(uri)) {
            out.write(photo());
        }
        shadowOf(requester).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A GPS fix, as the device's location provider reports it. */
    public static void gpsFix(Context context, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    /**
     * A card held to the reader: the tag-discovered intent that foreground dispatch hands to the
     * activity in front (give it to its controller's newIntent).
     */
    public static Intent tagDiscovered(byte[] id) {
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, id),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[0]),
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[0]),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, id);
    }

    /**
     * A barcode in front of the camera of a shown, decoding scanner view under root: its callback gets
     * the decoded text. False when no such scanner is on screen.
     */
    public static boolean scan(View root, String text) {
        if (root instanceof DecoratedBarcodeView && root.isShown()) {
            BarcodeView view = ((DecoratedBarcodeView) root).getBarcodeView();
            BarcodeCallback callback = ReflectionHelpers.getField(view, "callback");
            if (callback != null && !"NONE".equals(String.valueOf((Object) ReflectionHelpers.getField(view, "decodeMode")))) {
                callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
                return true;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (scan(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The browser's part for a WebView showing a page with one form: fetches the page, fills the form
     * (hidden fields keep their values), posts it and follows redirects; each new URL is first offered
     * to the WebView's client, as a browser does. Returns the last page's HTML, or "" when the client
     * took the URL over.
     */
    public static String submitWebForm(WebView web, Map<String, String> fields) throws IOException {
        String url = shadowOf(web).getLastLoadedUrl();
        String page = fetch(url, null)[1];
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page);
        if (!form.find()) {
            throw new IllegalStateException("no form on " + url);
        }
        Map<String, String> values = new LinkedHashMap<>();
        Matcher input = Pattern.compile("<input([^>]*)>").matcher(page);
        while (input.find()) {
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(input.group(1));
            Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(input.group(1));
            if (name.find()) {
                values.put(name.group(1), value.find() ? value.group(1) : "");
            }
        }
        values.putAll(fields);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        url = new URL(new URL(url), form.group(1)).toString();
        String[] answer = fetch(url, body.toString());
        while (answer[0] != null) {
            final String next = new URL(new URL(url), answer[0]).toString();
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (client != null && client.shouldOverrideUrlLoading(web, new WebResourceRequest() {
                @Override
                public Uri getUrl() {
                    return Uri.parse(next);
                }

                @Override
                public boolean isForMainFrame() {
                    return true;
                }

                @Override
                public boolean isRedirect() {
                    return true;
                }

                @Override
                public boolean hasGesture() {
                    return false;
                }

                @Override
                public String getMethod() {
                    return "GET";
                }

                @Override
                public Map<String, String> getRequestHeaders() {
                    return new HashMap<>();
                }
            })) {
                return "";
            }
            url = next;
            web.loadUrl(url);
            if (client != null) {
                client.onPageStarted(web, url, null);
            }
            answer = fetch(url, null);
            if (client != null) {
                client.onPageFinished(web, url);
            }
        }
        return answer[1];
    }

    /**
     * The device's media store: Robolectric's, which takes a file registered by its path (as an app
     * for SDK 28 may do) by its name, and a wildcard type ("image/*") as the type of its extension.
     */
    static final class DeviceMediaStore extends ContentProvider {
        private final ContentProvider media;

        DeviceMediaStore(ContentProvider media) {
            this.media = media;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return media.query(uri, projection, selection, args, order);
        }

        @Override
        public String getType(Uri uri) {
            return media.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String type = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
            String file = values.getAsString(MediaStore.MediaColumns.DATA);
            if (file != null) {
                values.remove(MediaStore.MediaColumns.DATA);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(file).getName());
                if (type != null && type.endsWith("/*")) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE,
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file)));
                }
            }
            return media.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return media.delete(uri, selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return media.update(uri, values, selection, args);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return media.openFile(uri, mode);
        }
    }

    /** {redirect location or null, body}: a GET, or a form POST when body is given. */
    private static String[] fetch(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return new String[]{status / 100 == 3 ? c.getHeaderField("Location") : null,
                new String(out.toByteArray(), StandardCharsets.UTF_8)};
    }
}
