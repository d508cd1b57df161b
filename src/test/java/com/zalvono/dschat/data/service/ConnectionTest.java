/*
 * Checks how the logged-in app keeps its session across network changes, ended sessions, a changed
 * server database and the move to the background. Each test changes the server's state directly
 * over HTTP with api, or restarts the server on the same port. It then runs the queued SyncService
 * or SocketService work by calling onHandleWork itself, since the job scheduler does not run it
 * here.
 */
package com.zalvono.dschat.data.service;

import android.app.Dialog;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.evernote.android.job.JobManager;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zalvono.dschat.AppTestBase;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.activity.AccountScreensTest;
import com.zalvono.dschat.ui.activity.LoginActivity;
import com.zalvono.dschat.ui.activity.MainActivity;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Staying connected: a network change re-checks the link and logs in again after the server ended the session; calls
 * after an ended session; a server with another database; going to the background and back.
 */
public class ConnectionTest extends AppTestBase {

    @Test
    public void networkChangeRestoresEndedSession() throws Exception {
        MainActivity main = login("alice", "alice");
        View connecting = main.findViewById(R.id.connect_layout);
        waitFor("channel connected", () -> connecting.getVisibility() == View.GONE);
        PreferencesHelper prefs = new PreferencesHelper(app, new Gson());
        String oldSid = prefs.getSid();
        // The session is first proven live with a timeout check and then ended on the server with
        // a logout, so the app holds a sid the server no longer accepts.
        assertTrue(api(oldSid, "SYNO.Core.Desktop.Timeout", "check").contains("\"success\":true"));
        api(oldSid, "SYNO.API.Auth", "logout");

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Right after the broadcast and one idle, the connecting bar is shown and the link-checked
        // flag is cleared, before any reconnect work has run.
        assertEquals(View.VISIBLE, connecting.getVisibility());
        assertFalse(prefs.isLinkChecked());
        // the reconnect that the receiver queued, run as the job scheduler would
        Robolectric.setupService(SyncService.class).onHandleWork(new Intent(SyncService.ACTION_RECONNECT));
        waitFor("link checked", prefs::isLinkChecked);
        waitFor("channel connected again", () -> connecting.getVisibility() == View.GONE);
        assertFalse(oldSid.equals(prefs.getSid()));
        assertTrue(api(prefs.getSid(), "SYNO.Core.Desktop.Timeout", "check").contains("\"success\":true"));
    }

    @Test
    public void callAfterEndedSessionIsAnsweredAfterNewLogin() throws Exception {
        login("alice", "alice");
        api(new PreferencesHelper(app, new Gson()).getSid(), "SYNO.API.Auth", "logout");
        SyncService s = Robolectric.setupService(SyncService.class);
        // The service's account manager is injected explicitly before use; its fetchChannels must
        // still return channels although the sid it started with is no longer valid.
        s.getServiceComponent().inject(s);
        assertFalse(s.mAccountManager.fetchChannels().toBlocking().first().isEmpty());
    }

    @Test
    public void otherServerDatabaseForcesLogout() throws Exception {
        MainActivity main = login("alice", "alice");
        int port = server.port();
        server.stop();
        // Keeping the same port keeps the address the app logged in with; only db_uuid differs in
        // the server's data.
        server = StandInServer.start(port, AccountScreensTest.dataWith(d -> d.addProperty("db_uuid", "another")), "127.0.0.1");
        reconnect();
        String expired = app.getString(R.string.session_expired_login_again);
        waitFor("logout dialog", () -> expired.equals(dialogText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("login screen", () -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(main.isFinishing());
        // The stored account may be released after the login screen opens, so it is polled until
        // it reads null.
        waitFor("account released", () -> new PreferencesHelper(app, new Gson()).getAccount() == null);
    }

    @Test
    public void backgroundDeactivatesUntilReturn() throws Exception {
        MainActivity main = login("alice", "alice");
        // A second session as admin, taken straight from the login answer's data.sid, watches the
        // user's presence from outside the app.
        String admin = JsonParser.parseString(api(null, "SYNO.API.Auth", "login", "account", "admin", "passwd", "admin"))
                .getAsJsonObject().getAsJsonObject("data").get("sid").getAsString();
        waitFor("alice online", () -> api(admin, "SYNO.Chat.User", "list", "user_ids", "[2]").contains("\"online\""));
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // home: every resumed activity pauses (the finished login screens included, which Robolectric leaves resumed)
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            in.callActivityOnPause(a);
        }
        // Three seconds of main-looper time let the delayed tasks that follow the pause run. After
        // that the app is in the background and exactly one SocketJob request is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(app.isForeground());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("SocketJob").size());
        // Runs the deactivate work that job would do; the server must then list the user as
        // offline.
        Robolectric.setupService(SocketService.class).onHandleWork(new Intent("deactivate"));
        waitFor("alice away", () -> api(admin, "SYNO.Chat.User", "list", "user_ids", "[2]").contains("\"offline\""));
        in.callActivityOnResume(main);
        assertTrue(app.isForeground());
        // Returning to the foreground removes the queued SocketJob, and the activate work brings
        // the user back online.
        assertTrue(JobManager.instance().getAllJobRequestsForTag("SocketJob").isEmpty());
        Robolectric.setupService(SocketService.class).onHandleWork(new Intent("activate"));
        waitFor("alice back", () -> api(admin, "SYNO.Chat.User", "list", "user_ids", "[2]").contains("\"online\""));
    }

    /** Runs the reconnect work that SyncService.reconnect queues, as the job scheduler would. */
    public static void reconnect() {
        // Queues the reconnect and then runs its work at once; other tests use it after restarting
        // the server.
        SyncService.reconnect(RuntimeEnvironment.getApplication());
        Robolectric.setupService(SyncService.class).onHandleWork(new Intent(SyncService.ACTION_RECONNECT));
    }

    /** Calls the stand-in directly with a session id (if any) and more fields, as another client would. */
    private String api(String sid, String api, String method, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("api", api).add("method", method).add("version", "1");
        if (sid != null) form.add("_sid", sid);
        // fields are name, value pairs. For example, api(null, "SYNO.API.Auth", "login",
        // "account", "admin", "passwd", "admin") posts api, method, version=1, account=admin and
        // passwd=admin, with no _sid.
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request r = new Request.Builder().url("http://" + address() + "/webapi/entry.cgi").post(form.build()).build();
        // A fresh client without a cookie jar, so only the _sid field ties the call to a session;
        // the raw body is returned.
        return new OkHttpClient().newCall(r).execute().body().string();
    }
}
