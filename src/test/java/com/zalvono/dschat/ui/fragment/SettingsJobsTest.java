/*
 * Drives the settings screens end to end under Robolectric. open logs alice in, starts
 * SettingActivity and keeps it in the settings field. page clicks an entry on that activity and
 * returns the first fragment of the SettingActivity the click started, so open must run before
 * page. enter taps digits on a passcode pad and starts whatever PasscodeActivity the pad launched
 * next. Each test then checks stored preferences, dialog text, summaries or whether an activity is
 * finishing.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.preference.Preference;

import com.google.gson.Gson;
import com.zalvono.dschat.AppTestBase;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.event.PreferenceEvent;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.activity.PreferenceCacheActivity;
import com.zalvono.dschat.ui.activity.SettingActivity;
import com.zalvono.dschat.util.UDCHelper;
import com.zalvono.sylib.passcode.PasscodeActivity;
import com.zalvono.sylib.passcode.PasscodeCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import static com.zalvono.dschat.ui.fragment.NotificationJobsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J58-J61: the settings screen of a phone, its entries and the screens they open. */
public class SettingsJobsTest extends AppTestBase {
    private SettingActivity settings;

    /** Logs alice in and opens the settings as the drawer does. */
    private PrefFragment open() {
        login("alice", "alice");
        settings = start(SettingActivity.class, null);
        idle();
        // The cast holds only while SettingActivity places its PrefFragment in
        // android.R.id.content.
        return (PrefFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the entry that opens a settings page of its own; returns that page as shown. */
    private Fragment page(String key) {
        click(settings, key);
        SettingActivity page = next(settings, SettingActivity.class);
        idle();
        // Taking fragment 0 gives the page only while the new activity adds a single fragment.
        return page.getFragmentManager().getFragments().get(0);
    }

    /** Presses the digits on the passcode pad, then returns the passcode screen opened next (or null). */
    private PasscodeActivity enter(Activity pad, String digits) {
        for (char c : digits.toCharArray())
            pad.findViewById(pad.getResources().getIdentifier("number" + c, "id", app.getPackageName())).performClick();
        idle();
        // Robolectric records start requests without launching them; with no recorded intent, null
        // is returned instead of a started screen.
        Intent i = shadowOf(pad).getNextStartedActivity();
        return i == null ? null : start(PasscodeActivity.class, i);
    }

    /** The user comes back to the activity. */
    private static void resume(Activity a) {
        // Restart, start and resume are called in the order Android uses when a stopped activity
        // returns, so code that runs on coming back sees a normal resume.
        Instrumentation i = new Instrumentation();
        i.callActivityOnRestart(a);
        i.callActivityOnStart(a);
        i.callActivityOnResume(a);
    }

    @Test
    public void turnOnPasscodeLock() {
        List<Activity> shown = NotificationJobsTest.watch(app);
        open();
        PrefSecurityFragment security = (PrefSecurityFragment) page("security");
        Preference enable = security.findPreference("passcode_enable");
        enable.performClick(security.getPreferenceScreen());
        // The pad is started by hand from the intent the security page recorded, because nothing
        // launches it on its own here.
        PasscodeActivity pad = start(PasscodeActivity.class, shadowOf(security.getActivity()).getNextStartedActivity());
        PasscodeActivity confirm = enter(pad, "1234");
        // After one entry the lock is still off; it turns on only when the confirm screen gets the
        // same four digits.
        assertFalse(PasscodeCommon.getPasscodeEnable(app));
        enter(confirm, "1234");
        assertTrue(PasscodeCommon.getPasscodeEnable(app));
        // the user leaves and comes back: the lock screen asks for the passcode
        NotificationJobsTest.background(shown);
        resume(security.getActivity());
        PasscodeActivity lock = start(PasscodeActivity.class, shadowOf(security.getActivity()).getNextStartedActivity());
        // The wrong code 1235 must leave the lock screen open.
        enter(lock, "1235");
        assertFalse(lock.isFinishing());
        // leaving at the lock screen and coming back shows that same screen, not a second one
        NotificationJobsTest.background(shown);
        resume(lock);
        // No new recorded intent after the lock screen resumes shows that no second lock screen
        // was requested.
        assertEquals(null, shadowOf(lock).getNextStartedActivity());
        enter(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    @Test
    public void localChatPreferencesAndAccountInfo() {
        PrefFragment f = open();
        assertEquals("alice", f.findPreference("account").getSummary());
        click(settings, "send_by_enter");
        // A new PreferencesHelper reads what was stored, so this checks that the click was saved,
        // not only shown.
        assertTrue(new PreferencesHelper(app, new Gson()).sendByEnter());
    }

    @Test
    public void preferenceErrorOnlyAcknowledged() throws Exception {
        open();
        // A PreferenceEvent carrying "error" on the default bus must bring up a dialog with the
        // timeout text.
        EventBus.getDefault().post(new PreferenceEvent("error"));
        idle();
        assertEquals(app.getString(R.string.error_timeout), dialogText());
        clickDialog(Dialog.BUTTON_POSITIVE);
        // The one-second wait plus idle gives any delayed close time to run, so the check catches
        // the activity finishing after OK.
        Thread.sleep(1000);
        idle();
        assertFalse(settings.isFinishing());
    }

    @Test
    public void clearDownloadCache() throws Exception {
        PrefFragment f = open();
        File file = File.createTempFile("cached", ".txt");
        // 4096 zero bytes make the cache page report exactly 4 KB.
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(new byte[4096]); }
        // The file goes straight into PrefFragment's mDownloadCache under a loopback address, so
        // the cache page has something to count.
        f.mDownloadCache.addFileToCache("http://127.0.0.1/file.txt", file);
        click(settings, "cache_management");
        PreferenceCacheActivity a = next(settings, PreferenceCacheActivity.class);
        idle();
        PreferenceCacheFragment cache = (PreferenceCacheFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
        Preference clear = cache.findPreference("clear_cache");
        assertEquals("4 KB", clear.getSummary());
        clear.performClick(cache.getPreferenceScreen());
        // The summary is rechecked through waitFor instead of asserted at once, because clearing
        // may finish after the click returns.
        waitFor("cache emptied", () -> "0 Byte".equals(String.valueOf(clear.getSummary())));
    }

    @Test
    public void optInToAnalytics() {
        open();
        PrefAnalyticsFragment analytics = (PrefAnalyticsFragment) page("analytics");
        // The flag is read before the click, so the test holds whichever way it starts: one click
        // must flip it.
        boolean was = UDCHelper.isEnabled();
        analytics.findPreference("analytics_enable").performClick(analytics.getPreferenceScreen());
        assertEquals(!was, UDCHelper.isEnabled());
        assertEquals(app.getString(R.string.analytics), String.valueOf(analytics.getActivity().getTitle()));
    }
}
