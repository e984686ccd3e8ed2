/*
 * Robolectric tests drive start-up, the log-in form, the SSO web sign-in, the manual server
 * address screen and the HTTP agent against a local stub server, whose Store tables a test edits
 * before acting. Each test builds activities, acts on their views, then checks the next started
 * intent, the latest toast or dialog title, or the user_token preference. The log-in tests share
 * one path: startUp builds MainActivity, asserts the permission request and waits for it to
 * finish, and loginScreen builds LoginActivity from the intent it started. The agent tests record
 * SimpleHttpAgent's two listener calls in an Outcome and poll it.
 */
package ops.hungerbox.com.hungerboxops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ops.hungerbox.com.hungerboxops.activity.ConfigActivity;
import ops.hungerbox.com.hungerboxops.activity.LoginActivity;
import ops.hungerbox.com.hungerboxops.activity.MainActivity;
import ops.hungerbox.com.hungerboxops.activity.SSOLoginActivity;
import ops.hungerbox.com.hungerboxops.config.Config;
import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.util.ManualUrlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import stub.server.Store;

/**
 * Issue 2: start-up, log in (form and SSO), the server address setting, the 401 rule, and the
 * network layer's error codes, parsing and headers.
 */
public class StartupLoginTest extends AppTestBase {

    /** The title of the shown dialog, or null. */
    private static String dialogTitle() {
        // Only a dialog that is still showing counts, so a dismissed latest dialog gives null and
        // idleUntil(() -> dialogTitle() != null) waits for a visible one; the title comes from
        // R.id.tv_title, so the cast relies on the dialog's own layout.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.tv_title)).getText().toString() : null;
    }

    /**
     * The shadow application queues every started activity and each call takes the next one off,
     * so two calls in a row give two different intents, and null once none is left (the update
     * test asserts that).
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Start-up with permissions granted; returns the screen it moved on to. */
    private Intent startUp() {
        // setup() runs create, start and resume; the next intent is read only after MainActivity
        // is finishing, so the screen it chose has already been started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(grantAsked(main));
        assertTrue(idleUntil(main::isFinishing));
        return nextStarted();
    }

    private LoginActivity loginScreen() {
        Intent next = startUp();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Building LoginActivity from the intent MainActivity started keeps any extras
        // MainActivity put in it.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Binding port 0 lets the system pick a free port, and the socket closes when the try block
     * ends, so a later connection to that port is refused; the no-server tests rely on this.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void startUpStoresConfigAndOpensLoginWithoutToken() {
        // Changing the seeded config row before start-up shows that the 25 read back from the
        // database came from the server's answer.
        Store.table("config").get(0).addProperty("allowed_attendance_time", 25);
        assertEquals(LoginActivity.class.getName(), startUp().getComponent().getClassName());
        assertEquals(25, DbHandler.getDbHandler(app).getConfig().getAllowed_attendance_time());
    }

    @Test
    public void startUpWithStoredTokenOpensRosterScreen() {
        // With a user logged in beforehand, start-up goes past the log-in screen straight to
        // ConfigActivity.
        loginAs("ops");
        assertEquals(ConfigActivity.class.getName(), startUp().getComponent().getClassName());
    }

    @Test
    public void newerRequiredVersionBlocksWithUpdateDialog() {
        // Raising last_supported_version to 41 makes the config answer require a newer app than
        // this build.
        Store.table("config").get(0).addProperty("last_supported_version", 41);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grantAsked(main);
        assertTrue(idleUntil(() -> dialogTitle() != null));
        assertTrue(dialogTitle().startsWith("A new version of the app is required"));
        // Back is pressed on both the activity and the dialog; afterwards the dialog still shows,
        // the activity is not finishing and nothing was started, so the user cannot get past it.
        main.onBackPressed();
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
        assertNull(nextStarted());
        // The neutral button opens the update address with ACTION_VIEW and leaves the dialog on
        // screen, so it is still there when the user comes back.
        ShadowDialog.getLatestDialog().findViewById(R.id.neutral_button).performClick();
        Intent update = nextStarted();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("http://127.0.0.1/update", update.getDataString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noServerShowsPopupWhoseRetryFetchesAgain() throws Exception {
        // Pointing the app at a closed port makes the config fetch fail with a connection error,
        // which brings up the connection popup.
        pointAt(app, "http://127.0.0.1:" + freePort() + "/");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grantAsked(main);
        assertTrue(idleUntil(() -> dialogTitle() != null));
        assertEquals("Please check your internet connection", dialogTitle());
        // The address is put back before tapping retry, so the second fetch succeeds and start-up
        // carries on to LoginActivity.
        pointAt(app, server.url());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok_exit).performClick();
        assertTrue(idleUntil(main::isFinishing));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginStoresTokenAndRosterScreenListsRosters() {
        LoginActivity login = loginScreen();
        type(login, R.id.et_username, "ops");
        type(login, R.id.et_password, "ops123");
        login.findViewById(R.id.bt_submit).performClick();
        assertTrue(idleUntil(login::isFinishing));
        assertEquals("Login Success", ShadowToast.getTextOfLatestToast());
        // The stored token must resolve in the Store to the user "ops", so it is the token the
        // server issued for that log-in.
        String token = prefs().getString("user_token", "");
        assertEquals("ops", Store.userFor(token).get("username").getAsString());

        Intent next = nextStarted();
        assertEquals(ConfigActivity.class.getName(), next.getComponent().getClassName());
        ConfigActivity rosters = Robolectric.buildActivity(ConfigActivity.class, next).setup().get();
        RecyclerView list = rosters.findViewById(R.id.rv_location_name);
        // The adapter appears only once the roster answer is in, so the wait covers both the
        // adapter and the two seeded rosters.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        // Without measure and layout the RecyclerView has no child views, so texts would find no
        // names.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertTrue(texts(list).contains("Cafe A"));
        assertTrue(texts(list).contains("Cafe B"));
    }

    @Test
    public void noLocationAnswerAfterLeavingTheAppShowsPopupOnReturn() {
        loginAs("ops");
        // Setting location_id 0 on roster 101 makes the server answer that roster without a
        // location.
        Store.find("rosters", "roster_id", 101).addProperty("location_id", 0);
        ActivityController<ConfigActivity> c = Robolectric.buildActivity(ConfigActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.rv_location_name);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        synchronized (Store.class) {   // the server answers once the app is in the background
            // The click and the pause, saveInstanceState and stop run while the Store lock is
            // held, so the answer can only arrive after state is saved; the popup fragment
            // "success" is then added while the activity is stopped and its title is checked only
            // after start and resume.
            list.getChildAt(0).performClick();
            c.pause().saveInstanceState(new Bundle()).stop();
        }
        assertTrue(idleUntil(() -> c.get().getSupportFragmentManager().findFragmentByTag("success") != null));
        c.start().resume();
        assertEquals("No roster is assigned for you", dialogTitle());
    }

    /**
     * Walks the tree depth first and collects the text of every TextView in child order; views
     * that are neither TextView nor ViewGroup add nothing. A row holding a name view and a count
     * view gives both strings, name first.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void emptyFieldsShowFieldErrorsAndSendNothing() {
        LoginActivity login = loginScreen();
        EditText user = login.findViewById(R.id.et_username);
        EditText password = login.findViewById(R.id.et_password);
        // With both fields empty only the username gets an error; once the username is filled the
        // next submit flags the password, and no dialog appears at any point.
        login.findViewById(R.id.bt_submit).performClick();
        assertEquals("Enter Username", String.valueOf(user.getError()));
        user.setText("ops");
        login.findViewById(R.id.bt_submit).performClick();
        assertEquals("Enter Password", String.valueOf(password.getError()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsLoginError() {
        LoginActivity login = loginScreen();
        type(login, R.id.et_username, "ops");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.bt_submit).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("Login error")));
        assertFalse(login.isFinishing());
        // The empty default passed to getString means this holds whether the key is blank or
        // absent.
        assertEquals("", prefs().getString("user_token", ""));
    }

    @Test
    public void ssoSignInStoresTokenAndLoginMovesOn() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_sso_login).performClick();
        // The SSO screen is opened for a result; the recorded intent is reused both to build
        // SSOLoginActivity and later to hand the result back.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SSOLoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        ActivityController<SSOLoginActivity> sso = Robolectric.buildActivity(SSOLoginActivity.class, asked.intent).setup();
        // The WebView is taken as the first child of the content frame, so the SSO screen's
        // content view is the WebView itself.
        WebView page = (WebView) ((ViewGroup) sso.get().findViewById(android.R.id.content)).getChildAt(0);
        Map<String, String> form = new HashMap<>();
        form.put("username", "ops");
        form.put("password", "ops123");
        submitWebForm(page, form);
        // The SSO screen has already finished with RESULT_OK and stored the token before
        // LoginActivity hears anything.
        assertTrue(sso.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sso.get()).getResultCode());
        assertEquals("ops", Store.userFor(prefs().getString("user_token", "")).get("username").getAsString());

        // receiveResult delivers RESULT_OK to LoginActivity, which answers with the success toast
        // and starts ConfigActivity.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("Login Success", ShadowToast.getTextOfLatestToast());
        assertEquals(ConfigActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void ssoWrongPasswordStaysOnSignInPage() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_sso_login).performClick();
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        SSOLoginActivity sso = Robolectric.buildActivity(SSOLoginActivity.class, asked).setup().get();
        Map<String, String> form = new HashMap<>();
        form.put("username", "ops");
        form.put("password", "nope");
        // submitWebForm gives back the page shown after the post; the error text is in it, the SSO
        // screen stays open and no token is stored.
        String page = submitWebForm((WebView) ((ViewGroup) sso.findViewById(android.R.id.content)).getChildAt(0), form);
        assertTrue(page.contains("Wrong username or password"));
        assertFalse(sso.isFinishing());
        assertEquals("", prefs().getString("user_token", ""));
    }

    @Test
    public void manualUrlPointsTheRestartedAppAtAnotherServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A long press on start-up's progress bar opens ManualUrlActivity.
        main.findViewById(R.id.pb_load).performLongClick();
        Intent manual = nextStarted();
        assertEquals(ManualUrlActivity.class.getName(), manual.getComponent().getClassName());
        // The second stub server binds its own free port and is stopped in finally, so a failed
        // assertion does not leave it running.
        StubServer other = StubServer.start(0);
        try {
            ManualUrlActivity screen = Robolectric.buildActivity(ManualUrlActivity.class, manual).setup().get();
            EditText url = screen.findViewById(R.id.editText);
            url.setText(other.url());
            ((ViewGroup) url.getParent()).getChildAt(1).performClick();
            assertEquals(other.url() + "api/config", UrlConstant.CONFIG_GET);

            Intent restart = nextStarted();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            // The restart clears the task, so no screen built against the old address survives.
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            // Comparing the other server's served count before and after shows the restarted
            // start-up fetched exactly once from it.
            int before = other.served();
            MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            grantAsked(again);
            assertTrue(idleUntil(again::isFinishing));
            assertEquals(before + 1, other.served());
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            other.stop();
        }
    }

    @Test
    public void unauthorizedAnswerClearsTokenAndOpensLogin() {
        loginAs("ops");
        // Ending the token in the Store makes the server refuse it, so ConfigActivity's first
        // authorised request gets 401; the key is then removed, not blanked, since contains is
        // what the wait checks, and log-in opens with CLEAR_TASK.
        Store.endToken(prefs().getString("user_token", ""));
        Robolectric.buildActivity(ConfigActivity.class).setup();
        assertTrue(idleUntil(() -> !prefs().contains("user_token")));
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** What an agent's two listeners were given. */
    private static final class Outcome<T> {
        /**
         * answered is kept apart from answer because a successful response may carry null, as the
         * empty-body case shows; code stays null until the error listener fires.
         */
        boolean answered;
        T answer;
        Integer code;
        String message;
    }

    /**
     * The wait's result is not asserted, so when neither listener fires the outcome comes back
     * unfilled and callers' own checks fail instead.
     */
    private <T> Outcome<T> get(String url, Class<T> type, boolean withHeaders) {
        Outcome<T> o = send(url, type, withHeaders);
        idleUntil(() -> o.answered || o.code != null);
        return o;
    }

    /**
     * Returns at once with an empty Outcome that the listeners fill later; withHeaders chooses
     * get(), which sends the token, origin and version headers, or getWithOutHeader(), which sends
     * neither the token nor the origin.
     */
    private <T> Outcome<T> send(String url, Class<T> type, boolean withHeaders) {
        Outcome<T> o = new Outcome<>();
        SimpleHttpAgent<T> agent = new SimpleHttpAgent<>(app, url, new ResponseListener<T>() {
            @Override
            public void response(T answer) {
                o.answered = true;
                o.answer = answer;
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int code, String message) {
                o.code = code;
                o.message = message;
            }
        }, type);
        if (withHeaders) {
            agent.get();
        } else {
            agent.getWithOutHeader();
        }
        return o;
    }

    @Test
    public void agentMapsErrorsToCodesAndServerMessages() throws Exception {
        // A 404 gives the error listener both the status code and the server's message, and the
        // same message is shown as a toast.
        Outcome<Config> missing = get(server.url() + "api/nothing-here", Config.class, true);
        assertEquals(Integer.valueOf(404), missing.code);
        assertEquals("no route for GET /api/nothing-here", missing.message);
        assertTrue(ShadowToast.showedToast("no route for GET /api/nothing-here"));

        // A refused connection reaches the error listener as code 0.
        Outcome<Config> noServer = get("http://127.0.0.1:" + freePort() + "/api/config", Config.class, true);
        assertEquals(Integer.valueOf(0), noServer.code);

        loginAs("ops");
        Store.endToken(prefs().getString("user_token", ""));
        // send is used instead of get because on a 401 neither listener fires, so the test waits
        // for the token to disappear and then checks both listeners stayed silent.
        Outcome<JsonObject> expired = send(UrlConstant.CURRENT_USER, JsonObject.class, true);
        assertTrue(idleUntil(() -> !prefs().contains("user_token")));
        assertNull(expired.code);
        assertFalse(expired.answered);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void requestParsesJsonEmptyAndOtherAnswers() {
        // A route whose handler returns null answers with an empty body, which the agent hands on
        // as a null response with answered set.
        server.route("GET", "/api/probe/empty", req -> null);
        Outcome<Config> config = get(UrlConstant.CONFIG_GET, Config.class, true);
        assertEquals(40, config.answer.getVendor_last_supported_version());

        Outcome<Config> empty = get(server.url() + "api/probe/empty", Config.class, true);
        assertTrue(empty.answered);
        assertNull(empty.answer);

        // The api/sso/done answer does not parse as Config, so the agent reports error code 0
        // rather than calling the response listener.
        Outcome<Config> html = get(server.url() + "api/sso/done", Config.class, true);
        assertFalse(html.answered);
        assertEquals(Integer.valueOf(0), html.code);
    }

    @Test
    public void agentSendsTokenOriginAndVersionUnlessWithoutHeader() {
        // The probe route echoes three request headers back in a JSON object; a header that was
        // not sent becomes JSON null through addProperty.
        server.route("GET", "/api/probe/headers", req -> {
            JsonObject o = new JsonObject();
            for (String h : new String[]{"Authorization", "x-origin", "x-version"}) {
                o.addProperty(h, req.header(h));
            }
            return o;
        });
        loginAs("ops");
        JsonObject sent = get(server.url() + "api/probe/headers", JsonObject.class, true).answer;
        assertEquals("Bearer " + prefs().getString("user_token", ""), sent.get("Authorization").getAsString());
        assertEquals("ops_app", sent.get("x-origin").getAsString());
        assertEquals("1.40", sent.get("x-version").getAsString());

        // Without headers neither the token nor the origin is sent; the version header is not
        // checked here.
        JsonObject bare = get(server.url() + "api/probe/headers", JsonObject.class, false).answer;
        assertTrue(bare.get("Authorization").isJsonNull());
        assertTrue(bare.get("x-origin").isJsonNull());
    }
}
