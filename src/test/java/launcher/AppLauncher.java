/*
 * Runs the app's launcher activity under Robolectric against a StubServer, then drives it from
 * stdin commands and prints the screen after each. main runs Session.run as a one-method JUnit
 * request; run starts the server, prepares the device through AppTestBase, resolves and launches
 * the launcher activity, then settles and dumps. After each command, settle() calls frame()
 * repeatedly, and frame advances the main looper and calls handleHost. handleHost grants
 * permission requests, turns recorded activity starts into Screens or Outside entries, runs
 * services and closes finishing screens. The stack, outside list and services map are shared state
 * that launch, close, back and the commands all change.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import ops.hungerbox.com.hungerboxops.AppTestBase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/**
 * Starts the app as a device would: the stand-in server on 127.0.0.1, "manual_url" pointed at it,
 * the launcher activity on Robolectric. It plays the host's part only: taps Allow on permission
 * requests, follows the app's own activity starts and results, runs the services the app starts,
 * plays camera, gallery, GPS, NFC reader, scanner, browser, alarms, reboot, network and automatic
 * time on command, and prints the screen with its dialogs, toasts and notifications. Commands
 * (stdin, with -Dlaunch.interactive=true): see {@link #HELP}.
 */
public class AppLauncher {

    /**
     * Commands are split on whitespace by command(), whose switch matches the first word; the same
     * text is printed at start and for any unknown command.
     */
    static final String HELP = "commands: dump | click <id|text> | longclick <id|text> | type <id> <text> | "
            + "select <id> <item text> | swipe <id> left|right | rate <id> <stars> | back | wait <ms> | photo | "
            + "gallery | gps <lat> <lon> | nfc <hex id> | "
            + "scan <text> | web <field>=<value>... | alarm | boot | net on|off | autotime on|off | shot <png> | quit";

    /**
     * Runs only Session.run, so RobolectricTestRunner builds the Android environment around it;
     * each failure's trace goes to stderr, and the exit status is 0 only for a successful run, so
     * a calling script can check it.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One run of the app; a test only in form, so that Robolectric hosts it. */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {

        /** An activity on the back stack and the start that made it. */
        static final class Screen {
            final ActivityController<? extends Activity> controller;
            final Activity activity;
            final Intent started;
            /**
             * The front activity at the time this one was started, or null for the first screen;
             * close hands the result back only if this activity is still on the stack.
             */
            final Activity parent;
            /**
             * -1 when no result was asked for; close delivers a result only for values of 0 or
             * more.
             */
            final int requestCode;
            /**
             * Starts true because setup() brings the new activity up to resumed; launch, close and
             * handleHost read it so a screen is never paused twice or resumed twice.
             */
            boolean resumed = true;

            Screen(ActivityController<? extends Activity> controller, Intent started, Activity parent, int requestCode) {
                this.controller = controller;
                this.activity = controller.get();
                this.started = started;
                this.parent = parent;
                this.requestCode = requestCode;
            }
        }

        /** An intent for an app outside this one (camera, gallery, settings...). */
        static final class Outside {
            final Intent intent;
            /**
             * May be null when the stack was empty at the time of the start.
             */
            final Activity requester;
            /**
             * Below 0 when the app asked for no result; back sends RESULT_CANCELED only for 0 or
             * more.
             */
            final int requestCode;

            Outside(Intent intent, Activity requester, int requestCode) {
                this.intent = intent;
                this.requester = requester;
                this.requestCode = requestCode;
            }
        }

        /**
         * The last element is the front screen that top() returns; launch appends and close
         * removes.
         */
        private final List<Screen> stack = new ArrayList<>();
        /**
         * Kept in start order; back removes the newest entry, while takeOutside removes the oldest
         * one that matches.
         */
        private final List<Outside> outside = new ArrayList<>();
        /** The app's running services by class name, as the system keeps them. */
        private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
        /**
         * Keyed by identity, so each Notification object is printed once by dump whatever its
         * equals says.
         */
        private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<>());
        private Application app;
        /**
         * Compared by reference in handleHost, because getLastRequestedPermission keeps returning
         * the same request after it has been answered; without this, each frame would grant and
         * print it again.
         */
        private Object answeredPermission;
        /**
         * Index into the shown-toast list; dump prints only the toasts from here on and moves it
         * to the end.
         */
        private int toastsSeen;
        /**
         * The startId counter; it is incremented before each startCommand, so the first start gets
         * 1.
         */
        private int serviceStarts;
        private NetworkInfo network;
        /**
         * Non-null exactly while the "net off" command is in effect; it and network hold what "net
         * on" puts back.
         */
        private ProxySelector proxies;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            // The port comes from the launch.port system property, or 0 when that is unset.
            StubServer server = StubServer.start(Integer.getInteger("launch.port", 0));
            System.out.println("== stand-in server at " + server.url() + " (log in: ops / ops123)");
            AppTestBase.setUpDevice(app);
            // an NFC reader, switched on
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            ShadowNfcAdapter.setNfcHardwareExists(true);
            shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
            AppTestBase.pointAt(app, server.url());
            // Asks the package manager for this package's MAIN/LAUNCHER activity, just as a home
            // screen would find it.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
            System.out.println("== " + app.getPackageName() + " : launching " + info.activityInfo.name);
            // Gives the intent an explicit component, because launch reads getComponent() to build
            // the activity by class name.
            main.setClassName(app, info.activityInfo.name);
            // A null parent and -1 make this the root screen, which hands no result anywhere.
            launch(main, null, -1);
            settle();
            dump();
            // Without launch.interactive, the session ends after the first dump and, if
            // launch.shot names a file, writes a screenshot to it.
            if (!Boolean.getBoolean("launch.interactive")) {
                String shot = System.getProperty("launch.shot", "");
                if (!shot.isEmpty()) {
                    shot(shot);
                }
                return;
            }
            System.out.println(HELP);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Reads until end of input. An exception from one command is printed and the loop goes
            // on, so a malformed command (for example a missing argument, which indexes past w)
            // does not end the session.
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                if (line.equals("quit")) {
                    break;
                }
                try {
                    if (command(line)) {
                        settle();
                        dump();
                    }
                } catch (Exception e) {
                    System.out.println("!! " + e);
                }
            }
        }

        /** Runs one command; true when the screen should be printed afterwards. */
        private boolean command(String line) throws Exception {
            // The limit of 3 keeps the rest of the line whole in w[2], so "type name John Smith"
            // sets the text "John Smith".
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "dump":
                    return true;
                case "click":
                case "longclick":
                    // Uses the whole rest of the line rather than w[1], so "click Sign in" looks
                    // for the text "sign in". tapTarget then climbs to the nearest ancestor that
                    // takes the tap, so text inside a clickable row clicks the row.
                    View v = tapTarget(find(line.substring(w[0].length()).trim(), w[0]), w[0]);
                    if (v == null) {
                        System.out.println("!! nothing to " + w[0] + " there");
                        return false;
                    }
                    if (!v.isEnabled()) {
                        System.out.println("!! that is disabled");
                        return false;
                    }
                    if (w[0].equals("click")) {
                        v.performClick();
                    } else {
                        v.performLongClick();
                    }
                    return true;
                case "type":
                    View field = find(w[1]);
                    if (!(field instanceof EditText)) {
                        System.out.println("!! no text field " + w[1]);
                        return false;
                    }
                    // The field takes focus before its text is set, as it would from a user's tap.
                    field.requestFocus();
                    ((EditText) field).setText(w.length > 2 ? w[2] : "");
                    return true;
                case "select":
                    return select(w[1], w.length > 2 ? w[2] : "");
                case "swipe":
                case "rate":
                    View target = find(w[1]);
                    if (target == null || (w[0].equals("rate") && !(target instanceof RatingBar))) {
                        System.out.println("!! no " + (w[0].equals("rate") ? "rating bar " : "view ") + w[1]);
                        return false;
                    }
                    if (w[0].equals("swipe")) {
                        // Any word other than "left" swipes right.
                        swipe(target, "left".equals(w[2]));
                    } else {
                        rate((RatingBar) target, Float.parseFloat(w[2]));
                    }
                    return true;
                case "back":
                    back();
                    return true;
                case "wait":
                    // Runs frames for this many milliseconds of wall time. Each frame moves the
                    // app's clock 16 ms but sleeps only 10 ms, so the app's clock can run ahead:
                    // up to 1.6 s for "wait 1000".
                    long end = System.currentTimeMillis() + Long.parseLong(w[1]);
                    while (System.currentTimeMillis() < end) {
                        frame();
                    }
                    return true;
                case "photo":
                case "gallery":
                    // "photo" matches an ACTION_IMAGE_CAPTURE request; "gallery" matches
                    // ACTION_PICK, which takeOutside also lets match ACTION_GET_CONTENT. The entry
                    // leaves the outside list before it is answered.
                    Outside o = takeOutside(w[0].equals("photo") ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK);
                    if (o == null) {
                        System.out.println("!! the app asked for no " + (w[0].equals("photo") ? "camera" : "gallery"));
                        return false;
                    }
                    if (w[0].equals("photo")) {
                        AppTestBase.answerCamera(o.requester, o.intent);
                    } else {
                        AppTestBase.answerGallery(o.requester, o.intent);
                    }
                    return true;
                case "gps":
                    // Split with no limit, since w[2] would hold latitude and longitude together.
                    String[] ll = line.split("\\s+");
                    AppTestBase.gpsFix(app, Double.parseDouble(ll[1]), Double.parseDouble(ll[2]));
                    return true;
                case "nfc":
                    // Two hex digits per byte: "04A1" gives {0x04, 0xA1}. With an odd count of
                    // digits, the last one is dropped because the length is halved and rounded
                    // down.
                    byte[] id = new byte[w[1].length() / 2];
                    for (int i = 0; i < id.length; i++) {
                        id[i] = (byte) Integer.parseInt(w[1].substring(2 * i, 2 * i + 2), 16);
                    }
                    ShadowNfcAdapter reader = shadowOf(NfcAdapter.getDefaultAdapter(app));
                    // The card is delivered only through foreground dispatch: the reader's enabled
                    // activity must be the front screen, and it must hold the PendingIntent that
                    // the tag intent is sent through.
                    if (reader.getEnabledActivity() != top().activity || reader.getIntent() == null) {
                        System.out.println("!! no app on this screen reads the card");
                        return false;
                    }
                    reader.getIntent().send(app, 0, AppTestBase.tagDiscovered(id));
                    return true;
                case "scan":
                    if (!AppTestBase.scan(top().activity.getWindow().getDecorView(), line.substring(5).trim())) {
                        System.out.println("!! no scanner is decoding on this screen");
                        return false;
                    }
                    return true;
                case "web":
                    return web(line.substring(3).trim());
                case "alarm":
                    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                    // Takes a copy, so alarms that the firing schedules or cancels do not change
                    // the loop; each alarm that was armed when the command ran fires once.
                    List<ShadowAlarmManager.ScheduledAlarm> armed = new ArrayList<>(shadowOf(alarms).getScheduledAlarms());
                    System.out.println("-- alarms fired: " + armed.size());
                    for (ShadowAlarmManager.ScheduledAlarm alarm : armed) {
                        shadowOf(alarms).fireAlarm(alarm);
                    }
                    return true;
                case "boot":
                    // As after a reboot, alarms and running services are dropped, and the empty
                    // service list is published, before BOOT_COMPLETED goes out; receivers then
                    // find nothing left from before.
                    AlarmManager cleared = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                    for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(cleared).getScheduledAlarms())) {
                        cleared.cancel(alarm.operation);
                    }
                    for (ServiceController<? extends Service> service : services.values()) {
                        service.destroy();
                    }
                    services.clear();
                    runningServices();
                    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                    return true;
                case "net":
                    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // "off" acts only while the network is on, and "on" only while it is off, so
                    // repeating a command just prints the state. The active NetworkInfo and the
                    // default ProxySelector are saved so "on" can restore both.
                    if ("off".equals(w[1]) && proxies == null) {
                        network = cm.getActiveNetworkInfo();
                        proxies = ProxySelector.getDefault();
                        shadowOf(cm).setActiveNetworkInfo(null);
                        // no route to any host: each connection fails as it opens
                        ProxySelector.setDefault(new ProxySelector() {
                            @Override
                            public List<Proxy> select(URI uri) {
                                throw new IllegalArgumentException("no network");
                            }

                            @Override
                            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                            }
                        });
                    } else if ("on".equals(w[1]) && proxies != null) {
                        shadowOf(cm).setActiveNetworkInfo(network);
                        ProxySelector.setDefault(proxies);
                        proxies = null;
                    }
                    System.out.println("-- network " + (proxies == null ? "on" : "off"));
                    return true;
                case "autotime":
                    // switched in the system settings: the screen in front pauses and comes back
                    Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, "on".equals(w[1]) ? 1 : 0);
                    // Only a resumed front screen is cycled through pause and resume.
                    if (!stack.isEmpty() && top().resumed) {
                        top().controller.pause().resume();
                    }
                    return true;
                case "shot":
                    shot(w[1]);
                    // Returns false because a screenshot changes nothing on the screen, so no
                    // settle or dump follows.
                    return false;
                default:
                    System.out.println("!! " + HELP);
                    return false;
            }
        }

        private Screen top() {
            // Precondition: the stack must not be empty, or get(-1) throws.
            return stack.get(stack.size() - 1);
        }

        /** The shown dialog's root view, or null. */
        private View dialogRoot() {
            // Only the latest dialog is checked, so an older dialog still showing beneath it is
            // not seen.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
        }

        private View find(String what) {
            return find(what, null);
        }

        /**
         * A view by id name (with a tap, the first one that can take it; lists are scrolled to find it),
         * else by text, hint or description (exact, then contained); a shown dialog takes all touches.
         */
        private View find(String what, String tap) {
            // Holds at most one root: a showing dialog, else the front activity's decor view.
            List<View> roots = new ArrayList<>();
            if (dialogRoot() != null) {
                roots.add(dialogRoot());
            } else if (!stack.isEmpty()) {
                roots.add(top().activity.getWindow().getDecorView());
            }
            // getIdentifier returns 0 when what names no id of the app, and the id search is then
            // skipped for text matching.
            int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
            for (View root : roots) {
                View v = id == 0 ? null : byIdScrolling(root, id, tap);
                if (v != null) {
                    return v;
                }
            }
            for (View root : roots) {
                // what is lowercased here, and hasText lowercases the view's strings, so the match
                // ignores case.
                View v = byTextScrolling(root, what.toLowerCase());
                if (v != null) {
                    return v;
                }
            }
            return null;
        }

        /** The view, or its nearest parent, that takes a click (or a long click); null if none does. */
        private View tapTarget(View v, String tap) {
            // Example: for a TextView inside a clickable row, the row is returned. The result is
            // null if the walk reaches the top without finding a view that takes the tap.
            while (v != null && !(tap.equals("click") ? v.isClickable() : v.isLongClickable())) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }

        /** The first shown view under v (v itself included, in order) that matches. */
        private View first(View v, Predicate<View> match) {
            // Depth-first in child order. A view that is not shown ends the search of its whole
            // subtree.
            if (!v.isShown()) {
                return null;
            }
            if (match.test(v)) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View found = first(((ViewGroup) v).getChildAt(i), match);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** A shown view with the id (that can take the tap, if one is given), scrolling lists to find it. */
        private View byIdScrolling(View root, int id, String tap) {
            // With a tap, a view with the id that neither it nor any ancestor can take is passed
            // over, so a later view with the same id, such as in another list row, can be found.
            return scrolling(root, r -> first(r, v -> v.getId() == id && (tap == null || tapTarget(v, tap) != null)));
        }

        /** By text (exact, then contained), scrolling lists to find it. */
        private View byTextScrolling(View root, String what) {
            return scrolling(root, r -> {
                // The exact pass covers the whole tree before any containment match, so "save"
                // finds a view reading "Save" even when "Save draft" comes earlier.
                View v = first(r, t -> hasText(t, what, true));
                return v != null ? v : first(r, t -> hasText(t, what, false));
            });
        }

        /** What the search finds on the screen, else after scrolling each list of the screen through to its end. */
        private View scrolling(View root, Function<View, View> search) {
            View v = search.apply(root);
            if (v != null) {
                return v;
            }
            // Lists are tried in tree order. Each is reset to position 0, then moved half its
            // height (and half its width if it also scrolls sideways) per step, and only its own
            // subtree is searched. A list stops at its end or after 200 steps, and the one that
            // finds the view is left scrolled there.
            for (RecyclerView list : lists(root, new ArrayList<>())) {
                list.scrollToPosition(0);
                for (int step = 0; step < 200; step++) {
                    v = search.apply(list);
                    if (v != null) {
                        return v;
                    }
                    if (!list.canScrollVertically(1) && !list.canScrollHorizontally(1)) {
                        break;
                    }
                    list.scrollBy(list.canScrollHorizontally(1) ? list.getWidth() / 2 : 0, list.getHeight() / 2);
                }
            }
            return null;
        }

        private List<RecyclerView> lists(View v, List<RecyclerView> out) {
            // Collects only shown RecyclerViews, each before the lists nested inside it.
            if (v instanceof RecyclerView && v.isShown()) {
                out.add((RecyclerView) v);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    lists(((ViewGroup) v).getChildAt(i), out);
                }
            }
            return out;
        }

        /** A finger fling across the view (through the window, as a touch goes), 80 ms long. */
        private void swipe(View v, boolean left) {
            // Window coordinates are used because the events go to the root view, so a parent such
            // as a pager can intercept them as it would a real touch.
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float y = at[1] + v.getHeight() / 2f;
            float from = at[0] + v.getWidth() * (left ? 0.85f : 0.15f);
            float to = at[0] + v.getWidth() * (left ? 0.15f : 0.85f);
            View root = v.getRootView();
            long t0 = SystemClock.uptimeMillis();
            // Eleven events 8 ms apart: DOWN, nine MOVEs, UP. Example: a left swipe on a view at x
            // 0 that is 360 wide runs from 306 to 54, moving 25.2 per step.
            for (int i = 0; i <= 10; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent e = MotionEvent.obtain(t0, t0 + 8 * i, action, from + (to - from) * i / 10f, y, 0);
                root.dispatchTouchEvent(e);
                e.recycle();
            }
        }

        /** A tap on the given star of the rating bar. */
        private void rate(RatingBar bar, float stars) {
            int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
            // Aims at the middle of the chosen star, in the bar's own coordinates since the events
            // go to it directly. Example: 300 px inside the padding, 5 stars and stars 3 give x =
            // padding + 150.
            float x = bar.getPaddingLeft() + width * (stars - 0.5f) / bar.getNumStars();
            float y = bar.getHeight() / 2f;
            long t0 = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // The UP comes 50 ms after the DOWN, at the same point, so the bar sees a tap
                // rather than a drag.
                MotionEvent e = MotionEvent.obtain(t0, t0 + (action == MotionEvent.ACTION_UP ? 50 : 0), action, x, y, 0);
                bar.dispatchTouchEvent(e);
                e.recycle();
            }
        }

        /** The view's text, hint or description equals (or contains) what. */
        private boolean hasText(View v, String what, boolean exact) {
            // Text and hint are checked only on TextViews; the content description is checked on
            // any view. what is expected already lowercased, and empty strings never match.
            for (CharSequence s : new CharSequence[]{v instanceof TextView ? ((TextView) v).getText() : null,
                    v instanceof TextView ? ((TextView) v).getHint() : null, v.getContentDescription()}) {
                String t = s == null ? "" : s.toString().toLowerCase().trim();
                if (!t.isEmpty() && (exact ? t.equals(what) : t.contains(what))) {
                    return true;
                }
            }
            return false;
        }

        private boolean select(String idName, String item) {
            View v = find(idName);
            if (!(v instanceof AdapterView)) {
                System.out.println("!! no list or spinner " + idName);
                return false;
            }
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getCount(); i++) {
                // The first item whose string form contains the text, ignoring case, is chosen.
                if (String.valueOf(list.getItemAtPosition(i)).toLowerCase().contains(item.toLowerCase())) {
                    list.setSelection(i);
                    // A Spinner only gets its selection set. Other AdapterViews also get an item
                    // click with the child at the item's visible index, which is what reaches
                    // their click listeners.
                    if (!(list instanceof Spinner)) {
                        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                    }
                    return true;
                }
            }
            System.out.println("!! no item \"" + item + "\"");
            return false;
        }

        /** Back goes to a shown dialog first, then to an outside app the app waits for, then to the screen. */
        private void back() {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                d.onBackPressed();
            } else if (!outside.isEmpty()) {
                Outside o = outside.remove(outside.size() - 1);
                // Gives the waiting activity RESULT_CANCELED with no data, as when a user backs
                // out of the camera or gallery.
                if (o.requestCode >= 0) {
                    shadowOf(o.requester).receiveResult(o.intent, Activity.RESULT_CANCELED, null);
                }
            } else if (!stack.isEmpty()) {
                top().activity.onBackPressed();
            }
        }

        private Outside takeOutside(String action) {
            for (Outside o : outside) {
                String a = o.intent.getAction();
                // An ACTION_PICK request also takes a pending ACTION_GET_CONTENT, since either one
                // opens a gallery.
                if (action.equals(a) || (action.equals(Intent.ACTION_PICK) && Intent.ACTION_GET_CONTENT.equals(a))) {
                    // The method returns right after the removal, so the for-each loop never
                    // continues over the changed list.
                    outside.remove(o);
                    return o;
                }
            }
            return null;
        }

        /** Fills and sends the form of the shown WebView, as the browser would. */
        private boolean web(String assignments) throws Exception {
            // Precondition: a screen must be open, because top() needs a non-empty stack.
            WebView web = findWebView(top().activity.getWindow().getDecorView());
            if (web == null) {
                System.out.println("!! no web page on this screen");
                return false;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            for (String a : assignments.split("\\s+")) {
                int eq = a.indexOf('=');
                // Only tokens with a name before '=' count. Splitting at the first '=' keeps later
                // ones in the value, so "q=a=b" sets q to "a=b", and a value cannot hold spaces.
                if (eq > 0) {
                    fields.put(a.substring(0, eq), a.substring(eq + 1));
                }
            }
            String page = AppTestBase.submitWebForm(web, fields);
            if (!page.isEmpty()) {
                // Tags are replaced by spaces and whitespace is collapsed, so the returned page
                // prints on one line.
                System.out.println("-- web page: " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            }
            return true;
        }

        private WebView findWebView(View v) {
            // Unlike first(), this search does not check isShown, so it can return a hidden
            // WebView.
            if (v instanceof WebView) {
                return (WebView) v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                    if (w != null) {
                        return w;
                    }
                }
            }
            return null;
        }

        /** Starts an activity of this app on top of the stack, as the system would. */
        private void launch(Intent intent, Activity parent, int requestCode) throws ClassNotFoundException {
            int flags = intent.getFlags();
            String cls = intent.getComponent().getClassName();
            // CLEAR_TASK counts only together with NEW_TASK, and it closes every screen with no
            // results. CLEAR_TOP closes the topmost instance of the class and all screens above
            // it: for a stack A, B, C, starting B gives A, then a new B. When no instance is
            // found, nothing is closed.
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                while (!stack.isEmpty()) {
                    close(stack.get(stack.size() - 1), false);
                }
            } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).activity.getClass().getName().equals(cls)) {
                        while (stack.size() > i) {
                            close(stack.get(stack.size() - 1), false);
                        }
                        break;
                    }
                }
            }
            // SINGLE_TOP with the same class already in front delivers the intent through
            // newIntent instead of creating a second instance.
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && !stack.isEmpty()
                    && top().activity.getClass().getName().equals(cls)) {
                top().controller.newIntent(intent);
                return;
            }
            // The old front screen is paused before the new one comes up; it is resumed later by
            // handleHost once it is back in front.
            if (!stack.isEmpty() && top().resumed) {
                top().controller.pause();
                top().resumed = false;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(cls);
            // setup() runs the activity's start-up up to resumed, which matches Screen.resumed
            // starting true.
            stack.add(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, parent, requestCode));
        }

        /** Ends a screen: hands its result to the one that asked for it, then destroys it. */
        private void close(Screen s, boolean deliver) {
            // The screen is removed first, so the stack check below and any later top() call see
            // the stack without it.
            stack.remove(s);
            if (s.resumed) {
                s.controller.pause();
            }
            s.controller.stop().destroy();
            // Results go only from closes that handleHost makes, and only when a result was asked
            // for and the parent is still on the stack; screenOf returns null for a missing
            // parent, and the stack never contains null.
            if (deliver && s.requestCode >= 0 && stack.contains(screenOf(s.parent))) {
                ShadowActivity child = shadowOf(s.activity);
                // Hands over the result code and data that the closing activity set, together with
                // the intent that started it.
                shadowOf(s.parent).receiveResult(s.started, child.getResultCode(), child.getResultIntent());
            }
        }

        private Screen screenOf(Activity a) {
            for (Screen s : stack) {
                if (s.activity == a) {
                    return s;
                }
            }
            return null;
        }

        /**
         * The host's part after each step: answers permission requests, takes the app's activity
         * starts, ends finished screens and resumes the one that comes to the front.
         */
        private void handleHost() throws ClassNotFoundException {
            if (!stack.isEmpty()) {
                // The last request is granted only the first time this object is seen.
                Object asked = shadowOf(top().activity).getLastRequestedPermission();
                if (asked != null && asked != answeredPermission) {
                    answeredPermission = asked;
                    AppTestBase.grantAsked(top().activity);
                    System.out.println("-- allowed: " + String.join(", ",
                            shadowOf(top().activity).getLastRequestedPermission().requestedPermissions));
                }
            }
            ShadowInstrumentation si = Shadow.extract(InstrumentationRegistry.getInstrumentation());
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            // Drains the instrumentation's record of started activities through reflection, then
            // clears it, so no start is handled twice in later frames.
            for (ShadowActivity.IntentForResult s; (s = ReflectionHelpers.callInstanceMethod(si, "getNextStartedActivityForResult")) != null; ) {
                started.add(s);
            }
            ReflectionHelpers.callInstanceMethod(si, "clearNextStartedActivities");
            Collections.reverse(started);
            for (ShadowActivity.IntentForResult s : started) {
                // Permission dialogs are not screens; the check above answers them.
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(s.intent.getAction())) {
                    continue;
                }
                // The front activity at handling time becomes the parent or requester; it is null
                // when the stack is empty.
                Activity from = stack.isEmpty() ? null : top().activity;
                ResolveInfo info = app.getPackageManager().resolveActivity(s.intent, 0);
                // Starts that resolve inside this package become screens with an explicit class,
                // so implicit intents to the app's own activities work. Everything else, including
                // intents that resolve to nothing, waits in the outside list.
                if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                    Intent intent = new Intent(s.intent).setClassName(app, info.activityInfo.name);
                    launch(intent, from, s.requestCode);
                } else {
                    outside.add(new Outside(s.intent, from, s.requestCode));
                    System.out.println("-- outside the app: " + s.intent + (s.requestCode >= 0 ? " (waits for a result)" : ""));
                }
            }
            runServices();
            // Goes from the top down, so a finishing child hands its result to a parent that is
            // still on the stack even if that parent is finishing too. The size check guards the
            // index as closes shrink the stack.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (i < stack.size() && stack.get(i).activity.isFinishing()) {
                    close(stack.get(i), true);
                }
            }
            // Brings the screen that has come to the front (for example, after the one above it
            // closed) back to resumed.
            if (!stack.isEmpty() && !top().resumed) {
                top().controller.resume();
                top().resumed = true;
            }
        }

        /**
         * Runs the services the app started (created once, then each start handed to the running one),
         * ends those stopped by the app or by themselves, and tells the app which ones run.
         */
        @SuppressWarnings("unchecked")
        private void runServices() throws ClassNotFoundException {
            boolean changed = false;
            // changed is set in the update clause, so it becomes true only after a loop body has
            // run. The first start of a class builds and creates the service; every start,
            // including the first, reaches it through startCommand with the next startId.
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; changed = true) {
                String cls = start.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(cls);
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(cls), start).create();
                    services.put(cls, service);
                }
                service.withIntent(start).startCommand(0, ++serviceStarts);
            }
            // A stop for a class that is not running is ignored.
            for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; changed = true) {
                ServiceController<? extends Service> service = services.remove(stop.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            // The iterator's remove lets services that stopped themselves leave the map during the
            // loop.
            for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
                ServiceController<? extends Service> service = it.next();
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    it.remove();
                    service.destroy();
                    changed = true;
                }
            }
            // The list is republished only after a start, a stop or a self-stop.
            if (changed) {
                runningServices();
            }
        }

        /** The running services as ActivityManager lists them. */
        private void runningServices() {
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            for (String cls : services.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                // Only the component is filled in, which is enough for callers that look for a
                // service by class.
                info.service = new ComponentName(app, cls);
                running.add(info);
            }
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        }

        /** One frame: 16 ms of the app's clock, a draw, and a moment for the network. */
        private void frame() throws Exception {
            // Runs the main-looper work due within the next 16 ms of the app's clock, then lets
            // handleHost react to what that work started or finished.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            handleHost();
            if (!stack.isEmpty()) {
                try {
                    View decor = top().activity.getWindow().getDecorView();
                    if (decor.getWidth() > 0) {
                        // Drawing into a throwaway bitmap makes the views' draw code run each
                        // frame, as on a device.
                        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
                    }
                } catch (RuntimeException e) {
                    // a view that cannot draw here does not stop the app
                }
            }
            // Gives other threads, such as network calls to the server, real time to make
            // progress.
            Thread.sleep(10);
        }

        /** Runs frames until the screen stays the same for half a second (at most 10 s). */
        private void settle() throws Exception {
            long end = System.currentTimeMillis() + 10000;
            String last = null;
            long stableSince = System.currentTimeMillis();
            // The screen is sampled every fifth frame. Settling needs at least 40 frames (640 ms
            // of the app's clock) and more than 500 ms of wall time with no change; otherwise it
            // stops after 10 s.
            for (int n = 0; System.currentTimeMillis() < end; n++) {
                frame();
                if (n % 5 == 0) {
                    String now = screenText();
                    if (!now.equals(last)) {
                        last = now;
                        stableSince = System.currentTimeMillis();
                    } else if (n >= 40 && System.currentTimeMillis() - stableSince > 500) {
                        return;
                    }
                }
            }
        }

        private String screenText() {
            // Includes the stack and outside sizes, the dialog and front views, and the toast and
            // notification counts, so a change in any of them counts as the screen changing.
            StringBuilder b = new StringBuilder(stack.size() + " " + outside.size());
            View dialog = dialogRoot();
            if (dialog != null) {
                tree(dialog, 0, b);
            }
            if (!stack.isEmpty()) {
                tree(top().activity.getWindow().getDecorView(), 0, b);
            }
            return b.append(shadowOf(app).getShownToasts().size()).append(' ').append(notifications().size()).toString();
        }

        private void dump() {
            if (stack.isEmpty()) {
                System.out.println("-- the app has closed");
            } else {
                Activity a = top().activity;
                System.out.println("-- screen: " + a.getClass().getSimpleName() + "  title=\"" + a.getTitle() + "\"");
                View dialog = dialogRoot();
                StringBuilder b = new StringBuilder();
                // A showing dialog is printed instead of the screen beneath it, which matches
                // find(), where the dialog takes all touches.
                if (dialog != null) {
                    System.out.println("-- dialog (over the screen):");
                    tree(dialog, 1, b);
                } else {
                    tree(a.getWindow().getDecorView(), 1, b);
                }
                System.out.print(b);
            }
            List<Toast> toasts = shadowOf(app).getShownToasts();
            for (; toastsSeen < toasts.size(); toastsSeen++) {
                ShadowToast t = Shadow.extract(toasts.get(toastsSeen));
                // The toast text is read through reflection from the shadow's "text" field.
                System.out.println("-- toast: \"" + ReflectionHelpers.getField(t, "text") + "\"");
            }
            for (Notification n : notifications()) {
                if (notificationsSeen.add(n)) {
                    System.out.println("-- notification: \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" / \""
                            + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
                }
            }
            // Pending outside requests are listed on every dump until a command answers or backs
            // out of them; only capture and pick requests get a hint.
            for (Outside o : outside) {
                System.out.println("-- waiting outside the app: " + o.intent.getAction()
                        + (MediaStore.ACTION_IMAGE_CAPTURE.equals(o.intent.getAction()) ? " (answer: photo)" : "")
                        + (Intent.ACTION_PICK.equals(o.intent.getAction()) ? " (answer: gallery)" : ""));
            }
        }

        private List<Notification> notifications() {
            return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        }

        /** Shown views that carry an id, a text or a description, or can be clicked. */
        private void tree(View v, int depth, StringBuilder b) {
            if (!v.isShown()) {
                return;
            }
            StringBuilder line = new StringBuilder();
            // The @name part is left out when the id has no resource entry.
            if (v.getId() != View.NO_ID) {
                try {
                    line.append(" @").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (RuntimeException e) {
                    // a generated id has no name
                }
            }
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                if (t != null && t.length() > 0) {
                    line.append(" \"").append(t.toString().replace("\n", "\\n")).append('"');
                } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
                    line.append(" hint=\"").append(((EditText) v).getHint()).append('"');
                }
            }
            if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
                line.append(" selected=\"").append(((Spinner) v).getSelectedItem()).append('"');
            }
            if (v instanceof WebView) {
                line.append(" url=").append(shadowOf((WebView) v).getLastLoadedUrl());
            }
            if (v.getContentDescription() != null) {
                line.append(" desc=\"").append(v.getContentDescription()).append('"');
            }
            // A view is printed if it has any detail above or is clickable. Views that are not
            // printed add no indent, so their children appear at the parent's depth.
            boolean shown = line.length() > 0 || v.isClickable();
            if (shown) {
                int[] at = new int[2];
                v.getLocationOnScreen(at);
                // Bounds on screen as [left,top][right,bottom]: a 100 × 48 button at (20,300)
                // prints [20,300][120,348] [clickable].
                b.append(String.join("", Collections.nCopies(depth, "  "))).append(v.getClass().getSimpleName()).append(line)
                        .append(" [").append(at[0]).append(',').append(at[1]).append("][").append(at[0] + v.getWidth())
                        .append(',').append(at[1] + v.getHeight()).append(']')
                        .append(v.isClickable() ? " [clickable]" : "")
                        .append(v instanceof Checkable && ((Checkable) v).isChecked() ? " [checked]" : "")
                        .append(v.isEnabled() ? "" : " [disabled]").append('\n');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    tree(((ViewGroup) v).getChildAt(i), shown ? depth + 1 : depth, b);
                }
            }
        }

        /** A PNG of the screen (and its dialog); needs NATIVE graphics. */
        private void shot(String file) throws Exception {
            // Relies on the robolectric.graphicsMode property; in other modes the session goes on
            // with no file written.
            if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                System.out.println("!! shot needs NATIVE graphics (-Dlaunch.graphics=NATIVE, x86_64 only): not written");
                return;
            }
            View decor = top().activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            View dialog = dialogRoot();
            if (dialog != null) {
                int[] at = new int[2];
                dialog.getLocationOnScreen(at);
                // The dialog is drawn onto the same canvas at its own screen position, so the PNG
                // shows it over the screen.
                canvas.translate(at[0], at[1]);
                dialog.draw(canvas);
            }
            // try-with-resources closes the file even if compress throws; PNG is lossless, so the
            // quality value of 100 has no effect.
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("-- wrote " + file);
        }
    }
}
