/*
 * Runs the full start from the launcher through the base class's helpers. A good login must leave
 * a user graph, a registered ConnectivityReceiver and the user's channels in the drawer. A wrong
 * password must keep the login screen open with nothing saved.
 */
package com.zalvono.dschat;

import android.support.v7.widget.RecyclerView;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.receiver.ConnectivityReceiver;
import com.zalvono.dschat.ui.activity.LoginActivity;
import com.zalvono.dschat.ui.activity.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher: first launch, agreement, login, the user's channels in the drawer. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherLoginShowsChannels() {
        MainActivity main = login("alice", "alice");
        assertNotNull(user());
        // App.onCreate ran whole: its foreground listener registered the connectivity receiver
        boolean receiver = false;
        // Receivers are matched by type, since other registered receivers may be listed too.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receiver |= w.broadcastReceiver instanceof ConnectivityReceiver;
        }
        assertTrue(receiver);
        RecyclerView drawer = main.findViewById(R.id.drawer).findViewById(R.id.recycler_view);
        // The drawer fills after the login returns, so the rows are polled until the first channel
        // shows before the rest are checked.
        waitFor("channels in the drawer", () -> rows(drawer).contains("general"));
        List<String> rows = rows(drawer);
        assertTrue(rows.toString(), rows.contains("random"));
        assertFalse(rows.toString(), rows.contains("team"));
    }

    @Test
    public void wrongPasswordShowsAuthError() {
        LoginActivity login = launchToLogin();
        typeAndLogin(login, "alice", "wrong");
        String error = app.getString(R.string.error_auth);
        waitFor("error dialog", () -> error.equals(dialogText()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // After a refused login, the stored account and session id stay unset: no account and an
        // empty sid.
        PreferencesHelper prefs = get(PreferencesHelper.class);
        assertNull(prefs.getAccount());
        assertTrue(prefs.getSid().isEmpty());
    }
}
