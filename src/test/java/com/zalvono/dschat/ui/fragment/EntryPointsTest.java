/*
 * Drives the app from outside its own screens: a text share into a channel, a multi-file share
 * capped at fifty, a share attempted without a login, and the work that runs after the package is
 * replaced. Each test first logs in, or goes to the login screen, through AppTestBase. It then
 * starts the activity or sends the broadcast as another app or the system would. It checks the
 * outcome on the server through EncryptKeysTest.api, in the latest dialog, or in stored
 * preferences.
 */
package com.zalvono.dschat.ui.fragment;

import android.Manifest;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zalvono.dschat.AppTestBase;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.service.JobID;
import com.zalvono.dschat.data.service.PackageUpdateJobIntentService;
import com.zalvono.dschat.ui.activity.ShareActivity;
import com.zalvono.sylib.security.KeyStoreHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J62-J63: entry points from outside the app. */
public class EntryPointsTest extends AppTestBase {

    /** Messages of channel cid on the server. */
    private String serverMessages(int cid) throws Exception {
        StringBuilder b = new StringBuilder();
        // Joins the message of each post in the returned posts array, one per line, so that
        // callers can test for one message with contains.
        for (JsonElement p : EncryptKeysTest.api(address(), app, "SYNO.Chat.Post", "list", 6, "channel_id", "" + cid).getAsJsonArray("posts"))
            b.append(p.getAsJsonObject().get("message").getAsString()).append('\n');
        return b.toString();
    }

    /** Clicks the shown list row that shows the text. */
    private static void clickRow(RecyclerView list, String text) {
        // Only rows the RecyclerView has laid out are its children, so a row scrolled out of view
        // is not found and the AssertionError is thrown.
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text)) { list.getChildAt(i).performClick(); idle(); return; }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View v, String text) {
        // Searches depth-first through nested ViewGroups; contentEquals compares the characters of
        // the shown CharSequence, so styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void shareTextIntoAChannel() throws Exception {
        login("alice", "alice");
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, ShareActivity.class).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "words from another app");
        ShareActivity a = start(ShareActivity.class, send);
        ShareEditFragment edit = (ShareEditFragment) a.getSupportFragmentManager().findFragmentByTag("ShareEditFragment");
        edit.getView().findViewById(R.id.choose_channel).performClick();
        idle();
        final ShareChannelFragment pick = (ShareChannelFragment) edit.getChildFragmentManager().findFragmentByTag("ShareChannelFragment");
        // The picker fills its list asynchronously, so the row lookup waits until the adapter
        // reports more than two items.
        waitFor("channels to pick", () -> pick.mRecyclerView.getAdapter().getItemCount() > 2);
        clickRow(pick.mRecyclerView, "random");
        edit.mToolbar.getMenu().performIdentifierAction(R.id.share, 0);
        // A share ends by finishing the activity, so isFinishing marks the point after which the
        // post should be on the server.
        waitFor("share to finish", a::isFinishing);
        assertTrue(serverMessages(11).contains("words from another app"));
    }

    @Test
    public void shareAtMostFiftyFiles() {
        login("alice", "alice");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ArrayList<Uri> files = new ArrayList<>();
        // Builds 51 URIs, one more than the share accepts.
        for (int i = 0; i < 51; i++) files.add(Uri.parse("content://com.example.files/doc" + i + ".pdf"));
        ShareActivity a = start(ShareActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, ShareActivity.class)
                .setType("application/pdf").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
        assertEquals(app.getString(R.string.error_share_exceed_max_files, 50), dialogText());
        // The thumbnail caption counts 50 files, so the extra file is dropped and the rest are
        // still shared after the error dialog.
        assertEquals(app.getString(R.string.num_files, 50), ((TextView) a.findViewById(R.id.thumb_desc)).getText().toString());
    }

    @Test
    public void shareNeedsALogin() {
        launchToLogin();
        ShareActivity a = start(ShareActivity.class, new Intent(Intent.ACTION_SEND).setClass(app, ShareActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
        assertEquals(app.getString(R.string.alert_not_login), dialogText());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void migrateAfterUpdate() throws Exception {
        // Puts a device id into secure settings before login, as pushWhileInBackground in
        // NotificationJobsTest also does before the push service registers.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        login("alice", "alice");
        // what the previous version left: a Baidu push channel and a plain passcode
        PreferencesHelper prefs = new PreferencesHelper(app, new Gson());
        // Seeds the state the update must migrate: an old push channel id and a passcode stored as
        // plain text.
        prefs.setBaiduChannelId("3960214778841653");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        sp.edit().putString("passcode", "1234").apply();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        idle();
        // The package-replaced broadcast only schedules the update job; this checks that it is
        // pending under its JobID before the test runs its work.
        assertNotNull(shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(JobID.PackageUpdateService_JobID));
        // Runs the update action of the job service through the test helper instead of waiting for
        // the scheduler.
        work(PackageUpdateJobIntentService.class, PackageUpdateJobIntentService.ACTION_PACKAGE_UPDATE);
        assertEquals("", prefs.getBaiduChannelId());
        // Registration with the new push service completes asynchronously, so the test waits for
        // its token rather than reading it at once.
        waitFor("registered with the new push service", () -> !TextUtils.isEmpty(prefs.getXingeTokenId()));
        String stored = sp.getString("passcode", "");
        // The stored passcode must no longer be the plain value, yet KeyStoreHelper must decrypt
        // it back to "1234".
        assertNotEquals("1234", stored);
        assertEquals("1234", KeyStoreHelper.get(app).decryptAsString(stored));
    }
}
