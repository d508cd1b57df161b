package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvono.dschat.AppTestBase;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.service.ConnectionTest;
import com.zalvono.dschat.ui.activity.AccountScreensTest;
import com.zalvono.dschat.ui.activity.MainActivity;
import com.zalvono.dschat.ui.activity.SettingActivity;

import java.util.function.Consumer;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Repairing a broken login from Settings: the status entry shows the failed re-login and takes the new password. */
public class LoginStatusTest extends AppTestBase {

    @Test
    public void newPasswordRepairsLogin() throws Exception {
        PrefInfoFragment info = brokenLogin(alice -> alice.addProperty("password", "changed"));
        assertEquals(app.getString(R.string.error_auth), String.valueOf(info.findPreference("status").getSummary()));
        AccountScreensTest.click(info.getPreferenceScreen(), app.getString(R.string.status));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.password)).setText("changed");
        // as while a user types: the screens' own requests, whose re-logins still send the old password, end first
        waitFor("no request in flight", () -> get(OkHttpClient.class).dispatcher().runningCalls().stream()
                .noneMatch(c -> c.request().url().encodedPath().startsWith("/webapi")));
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("new password kept", () -> "changed".equals(new PreferencesHelper(app, new Gson()).getAccount().password));
        waitFor("status entry hidden", () -> info.findPreference("status") == null);
        // a session lost later is renewed by the client's own re-login, with the new password
        restart(alice -> alice.addProperty("password", "changed"));
        get(AccountManager.class).fetchChannels().toBlocking().first();
    }

    @Test
    public void disabledAccountIsOnlyExplained() throws Exception {
        PrefInfoFragment info = brokenLogin(alice -> alice.addProperty("is_disabled", true));
        AccountScreensTest.click(info.getPreferenceScreen(), app.getString(R.string.status));
        assertEquals(app.getString(R.string.error_user_is_disabled), dialogText());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.password));
    }

    /** Restarts the stand-in on its port with alice's account changed; the sessions it gave are gone. */
    private void restart(Consumer<JsonObject> change) throws Exception {
        int port = server.port();
        server.stop();
        server = StandInServer.start(port, AccountScreensTest.dataWith(d -> d.getAsJsonArray("users").forEach(u -> {
            if ("alice".equals(u.getAsJsonObject().get("username").getAsString())) change.accept(u.getAsJsonObject());
        })), "127.0.0.1");
    }

    /** Alice logs in, the server then changes her account and restarts, the re-login fails and the channel says so; her Settings info page. */
    private PrefInfoFragment brokenLogin(Consumer<JsonObject> change) throws Exception {
        MainActivity main = login("alice", "alice");
        restart(change);
        ConnectionTest.reconnect();
        waitFor("re-login to fail", new PreferencesHelper(app, new Gson())::isLinkChecked);
        TextView channelStatus = main.findViewById(R.id.status_text);
        waitFor("channel to tell", () -> app.getString(R.string.error_auth).equals(channelStatus.getText().toString()));
        SettingActivity settings = start(SettingActivity.class, null);
        return (PrefInfoFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }
}
