/*
 * Tests the screens around the login: a link that fills the login form, the certificate check
 * option in login settings, the help screen's support link, and the update dialog shown when the
 * server announces another version. Server versions and data are varied by restarting the
 * StandInServer with a changed copy of its data file from dataWith. click and dataWith are public
 * and static so other tests reuse them.
 */
package com.zalvono.dschat.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvono.dschat.AppTestBase;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.service.ConnectionTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Account screens around the login: link pre-fill, login options, help and support, the server's update demand. */
public class AccountScreensTest extends AppTestBase {

    @Test
    public void linkFillsLoginForm() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("synochatsGuest://open"))
                .putExtra("address", address()).putExtra("account", "carol");
        // The link is resolved through the package manager, so the manifest must route it to
        // LoginActivity; it is then started explicitly with the resolved class name.
        ResolveInfo to = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(LoginActivity.class.getName(), to.activityInfo.name);
        LoginActivity login = start(LoginActivity.class, link.setClassName(app, to.activityInfo.name));
        assertEquals(address(), ((TextView) login.findViewById(R.id.address)).getText().toString());
        assertEquals("carol", ((TextView) login.findViewById(R.id.account)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.cb_https)).isChecked());
        assertTrue(((CheckBox) login.findViewById(R.id.cb_guest)).isChecked());
    }

    @Test
    public void certificateCheckOptionRefusesSelfSignedServer() throws Exception {
        restartHttps("stubs/server/data.json");
        LoginActivity login = launchToLogin();
        login.findViewById(R.id.login_setting).performClick();
        LoginSettingsActivity settings = next(login, LoginSettingsActivity.class);
        assertEquals(app.getString(R.string.login_settings), settings.getTitle().toString());
        // The first tap on the row turns certificate checking on, so the self-signed https server
        // must be refused with the SSL error while the login screen stays open.
        click(settings.getPreferenceScreen(), app.getString(R.string.verify_cetificate));
        typeAndLogin(login, "alice", "alice");
        waitFor("login refused", () -> app.getString(R.string.error_ssl).equals(dialogText()));
        assertFalse(login.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        click(settings.getPreferenceScreen(), app.getString(R.string.verify_cetificate));
        // The second tap turns it off again; the stored flag is read with true as the default, so
        // an absent key would fail this check too.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("verify_certificate", true));
        typeAndLogin(login, "alice", "alice");
        waitFor("login done", login::isFinishing);
        next(login, MainActivity.class);
    }

    @Test
    public void helpScreenOpensSupportSite() {
        LoginActivity login = launchToLogin();
        login.findViewById(R.id.login_help).performClick();
        DocActivity doc = next(login, DocActivity.class);
        ListView headers = doc.getListView();
        assertEquals(2, headers.getAdapter().getCount());
        // Position 1 is the second of the two headers; after idling, the activity shows the
        // support page, which is checked through its title.
        headers.performItemClick(null, 1, 1);
        idle();
        assertEquals(app.getString(R.string.str_support), doc.getTitle().toString());
        // mTarget holds the shown preference fragment; tapping its support row must start a VIEW
        // intent to the support URL.
        click(((PreferenceFragment) doc.mTarget).getPreferenceScreen(), app.getString(R.string.str_support));
        Intent web = shadowOf(doc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(com.zalvono.sylib.ui3.R.string.support_url), web.getDataString());
    }

    @Test
    public void newerServerForcesUpdate() throws Exception {
        // The server is restarted with version 3.0.0 before login. The dialog that follows offers
        // logout as its negative button and sends the positive one to the app's store page.
        restartServer("3.0.0");
        MainActivity main = login("alice", "alice");
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.logout_title), d.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void minorServerChangeRecommendsUntilDeclined() throws Exception {
        restartServer("2.1.0");
        MainActivity main = login("alice", "alice");
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.btn_understand), d.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        // With version 2.1.0 the negative button reads as an acknowledgement; after declining,
        // checking again must neither show a dialog nor start any activity.
        d.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        main.checkIsNeedToUpdateApp();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void serverUpgradeWhileRunningAsksForUpdate() throws Exception {
        login("alice", "alice");
        // Keeping the same port keeps the address the running app logged in with, and the
        // reconnect makes the app meet the new version.
        int port = server.port();
        server.stop();
        server = StandInServer.start(port, dataWith(d -> d.addProperty("version", "3.0.0")), "127.0.0.1");
        ConnectionTest.reconnect();
        String update = app.getString(R.string.btn_update);
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog()
                .isShowing() && update.equals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).getText()));
    }

    /** Taps the row with this title, as the list of the preference screen does. */
    public static void click(PreferenceScreen screen, String title) {
        // The root adapter lists every row, categories included, so only Preference rows are
        // compared by title; a null title compares as the text null.
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof Preference && title.equals(String.valueOf(((Preference) row).getTitle()))) {
                screen.onItemClick(null, null, i, i);
                idle();
                return;
            }
        }
        fail("no row " + title);
    }

    /** Restarts the stand-in so that its socket announces this server version. */
    private void restartServer(String version) throws Exception {
        server.stop();
        // The port need not be kept here, since the restart comes before the login, which then
        // types address().
        server = StandInServer.start(0, dataWith(d -> d.addProperty("version", version)), "127.0.0.1");
    }

    /** A copy of the stand-in's data file, changed. */
    public static String dataWith(Consumer<JsonObject> change) throws Exception {
        // Reads the data file relative to the working directory, applies the change and writes the
        // result to a temp file removed on exit. For example, d -> d.addProperty("version",
        // "3.0.0") sets the top-level version.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        File f = File.createTempFile("data", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }
}
