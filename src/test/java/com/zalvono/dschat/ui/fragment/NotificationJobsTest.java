/*
 * Exercises notifications and snooze settings end to end: snoozing for a period, scheduled quiet
 * hours and their validation, push messages shown while the app is in the background, a
 * notification for a failed send, and the link to the system channel settings. Before each test,
 * watch records the resumed activities through a lifecycle-callback proxy. background later pauses
 * and stops each of them so that the app reports it is no longer in the foreground, which the push
 * and failed-send tests need before a notification can appear. Server state is read back through
 * EncryptKeysTest.api. Notifications are read by id through the shadowed NotificationManager as
 * "text @channelId".
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvono.dschat.App;
import com.zalvono.dschat.AppTestBase;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.service.SyncService;
import com.zalvono.dschat.ui.activity.MainActivity;
import com.zalvono.dschat.ui.activity.ScheduleSnoozeActivity;
import com.zalvono.dschat.ui.activity.SettingActivity;
import com.zalvono.dschat.ui.activity.SnoozeActivity;
import com.zalvono.dschat.ui.activity.SnoozeSettingActivity;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.libsodium.jni.Sodium;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J53-J57: notifications, from the snooze and settings screens, against the stand-in server. */
public class NotificationJobsTest extends AppTestBase {
    /**
     * Resumed activities recorded by watch; background pauses each of them.
     */
    private List<Activity> shown;

    /**
     * Registered before each test so that the activities opened by login are tracked from the
     * start.
     */
    @Before
    public void watchActivities() {
        shown = watch(app);
    }

    /** The resumed activities, kept up to date, so that a test can send the app to the background. */
    static List<Activity> watch(Application app) {
        List<Activity> shown = new ArrayList<>();
        // A dynamic proxy implements the whole callbacks interface without writing every method;
        // returning null is fine because each of its methods returns void.
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                Application.class.getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (o, m, args) -> {
                    // A resume adds an entry and each pause removes one, so an activity resumed
                    // again after a pause is listed again.
                    if (m.getName().equals("onActivityResumed")) shown.add((Activity) args[0]);
                    if (m.getName().equals("onActivityPaused")) shown.remove(args[0]);
                    return null;
                }));
        return shown;
    }

    /** The user leaves the app: every shown activity pauses and stops, and the app sees it is in the background. */
    static void background(List<Activity> shown) {
        Instrumentation i = new Instrumentation();
        // Iterates over a copy because callActivityOnPause fires onActivityPaused, which removes
        // the activity from shown while the loop runs.
        for (Activity a : new ArrayList<>(shown)) { i.callActivityOnPause(a); i.callActivityOnStop(a); }
        // Advances the main looper's clock by three seconds so that pending delayed work runs
        // before foreground state is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(((App) RuntimeEnvironment.getApplication()).isForeground());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification shown under id: its text, and the channel its tap opens. */
    private static String shown(NotificationManager nm, int id) {
        Notification n = shadowOf(nm).getNotification(id);
        // Returns null when nothing is posted under id; otherwise, for example, "Bob: lunch? @10".
        // The channel comes from the saved intent behind the tap action and defaults to 0 when the
        // extra is absent.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT) + " @"
                + shadowOf(n.contentIntent).getSavedIntent().getIntExtra("channelId", 0);
    }

    /** Clicks the preference as the list does. */
    static void click(Activity a, String key) {
        // The idle lets the preference fragment attach first. The idle after the click lets the
        // dialog or activity it opens appear.
        idle();
        PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
        Preference p = f.findPreference(key);
        p.performClick(f.getPreferenceScreen());
        idle();
    }

    /** User alice's notification preferences on the server. */
    private JsonObject serverPreferences() throws Exception {
        return EncryptKeysTest.api(address(), app, "SYNO.Chat.User.Preference", "get", 3).getAsJsonObject("preferences");
    }

    @Test
    public void snoozeForAnHour() throws Exception {
        login("alice", "alice");
        SnoozeSettingActivity settings = start(SnoozeSettingActivity.class, null);
        click(settings, "snooze");
        SnoozeActivity a = next(settings, SnoozeActivity.class);
        // Taken before the click, so the server's snooze end must be at least an hour after this
        // moment. The check allows 60 s of slack below and accepts up to 3,660,000 ms after the
        // time of checking.
        long from = System.currentTimeMillis() + 3600000L;
        EncryptKeysTest.dialog(a.getSupportFragmentManager(), "SnoozeFragment").findViewById(R.id.one_hour).performClick();
        waitFor("snooze set", a::isFinishing);
        long until = serverPreferences().get("snooze").getAsLong();
        assertTrue(until + " from " + from, until >= from - 60000 && until <= System.currentTimeMillis() + 3660000L);
    }

    @Test
    public void scheduleQuietHours() throws Exception {
        login("alice", "alice");
        SnoozeSettingActivity settings = start(SnoozeSettingActivity.class, null);
        click(settings, "schedule_snooze");
        ScheduleSnoozeActivity a = next(settings, ScheduleSnoozeActivity.class);
        // In the schedule screen, the first click turns the schedule on and the second opens the
        // time picker for its start.
        click(a, "schedule_snooze");
        click(a, "start");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 22:30 is stored as seconds since midnight: 22 × 3600 + 30 × 60 = 81000, the value
        // asserted below.
        picker.updateTime(22, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaving with back saves the schedule to the server and finishes the activity.
        a.onBackPressed();
        waitFor("schedule saved", a::isFinishing);
        JsonObject p = serverPreferences();
        assertTrue(p.toString(), p.get("snooze_schedule_enable").getAsBoolean());
        assertEquals(22 * 3600 + 30 * 60, p.get("snooze_schedule_start").getAsInt());
    }

    @Test
    public void quietHoursMustNotStartWhenTheyEnd() {
        login("alice", "alice");
        ScheduleSnoozeActivity a = start(ScheduleSnoozeActivity.class, null);
        click(a, "start");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A start of 18:00 is refused with the duplicate error, and the start summary keeps its
        // previous "09:00".
        picker.updateTime(18, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.validate_snooze_schedule_duplicate), dialogText());
        PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("09:00", f.findPreference("start").getSummary());
    }

    @Test
    public void snoozeOffOnlyWhileSnoozed() throws Exception {
        login("alice", "alice");
        SnoozeActivity a = start(SnoozeActivity.class, null);
        AlertDialog d = EncryptKeysTest.dialog(a.getSupportFragmentManager(), "SnoozeFragment");
        // The off button is hidden while no snooze is active.
        assertEquals(View.GONE, d.findViewById(R.id.off).getVisibility());
        d.findViewById(R.id.twenty_mins).performClick();
        waitFor("snoozed", a::isFinishing);
        SnoozeActivity again = start(SnoozeActivity.class, null);
        d = EncryptKeysTest.dialog(again.getSupportFragmentManager(), "SnoozeFragment");
        // After a twenty-minute snooze, the countdown has already dropped below 20:00, so it shows
        // 00:19:ss.
        assertTrue(((TextView) d.findViewById(R.id.remain)).getText().toString().contains(" 00:19:"));
        d.findViewById(R.id.off).performClick();
        waitFor("snooze off", again::isFinishing);
        // Turning the snooze off leaves an end time no more than a minute past now.
        assertTrue(serverPreferences().get("snooze").getAsLong() <= System.currentTimeMillis() + 60000);
    }

    @Test
    public void pushWhileInBackground() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f"); // as every device has
        login("alice", "alice");
        // the sync service's queued work, run as the job scheduler does: the link check on coming to the
        // foreground starts the push service, whose new token queues the pairing
        work(SyncService.class, SyncService.ACTION_RECONNECT);
        PreferencesHelper prefs = new PreferencesHelper(app, new Gson());
        // The token arrives asynchronously; pairing is queued only after it exists, so its work
        // runs once the token is seen.
        waitFor("push token", () -> !TextUtils.isEmpty(prefs.getXingeTokenId()));
        work(SyncService.class, SyncService.ACTION_INIT_PAIR);
        waitFor("key exchanged with the push service", () -> !TextUtils.isEmpty(prefs.getSasShareKey()));
        // the push service sends a message sealed with that key
        byte[] text = "Bob: lunch?".getBytes(StandardCharsets.UTF_8), nonce = new byte[24], box = new byte[text.length + 16];
        new SecureRandom().nextBytes(nonce);
        Sodium.crypto_secretbox_easy(box, text, text.length, nonce, Base64.getDecoder().decode(prefs.getSasShareKey()));
        Base64.Encoder b64 = Base64.getEncoder();
        // The sealed envelope names the function and carries the ciphertext and nonce in Base64.
        // The whole envelope is then Base64-encoded into encrypted_data of the push payload.
        String sealed = "{\"function\":\"crypto_secretbox_easy\",\"ciphertext\":\"" + b64.encodeToString(box)
                + "\",\"nonce\":\"" + b64.encodeToString(nonce) + "\"}";
        // Sent to the background before the broadcast, because the app does not notify pushes
        // while it is in the foreground.
        background(shown);
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("custom_content", "{\"raw_data\":\"New message\",\"encrypted_data\":\"" + b64.encodeToString(sealed.getBytes(StandardCharsets.UTF_8))
                        + "\",\"extra_data\":{\"channel_id\":10,\"post_id\":1,\"thread_id\":1,\"timestamp\":1}}"));
        idle();
        // Notification id 1024 shows the decrypted text and the channel_id from extra_data.
        assertEquals("Bob: lunch? @10", shown(notifications(), 1024));
    }

    @Test
    public void pushShownOnlyInBackgroundAndPlainWithoutKey() {
        login("alice", "alice");
        Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName()).putExtra("custom_content",
                "{\"raw_data\":\"New message\",\"encrypted_data\":\"c2VhbGVk\",\"extra_data\":{\"channel_id\":11,\"post_id\":2,\"thread_id\":2,\"timestamp\":2}}");
        // While the app is in the foreground the same push posts nothing under 1024.
        app.sendBroadcast(push);
        idle();
        assertEquals(null, shown(notifications(), 1024));
        background(shown);
        app.sendBroadcast(push);
        idle();
        // Without a shared key stored, encrypted_data cannot be opened, so the notification falls
        // back to raw_data.
        assertEquals("New message @11", shown(notifications(), 1024));
    }

    @Test
    public void failedSendInBackgroundIsNotified() {
        final MainActivity main = login("alice", "alice");
        main.onSelectChannel(10);
        final ChannelFragment[] channel = new ChannelFragment[1];
        waitFor("channel screen", () -> (channel[0] = (ChannelFragment) main.getSupportFragmentManager().findFragmentByTag("ChannelFragment")) != null
                && channel[0].mMessageView != null && channel[0].mMessageView.isEnabled());
        // The server is stopped first, so the send below fails after the app has gone to the
        // background.
        server.stop();
        background(shown); // the user left before the send failed
        channel[0].mMessageView.setText("never arrives");
        channel[0].mSendView.performClick();
        waitFor("failure notification", () -> shown(notifications(), 1025) != null);
        // A failed send is notified under id 1025 with the send failure text and the channel it
        // was typed in.
        assertEquals(app.getString(R.string.send_post_fail) + " @10", shown(notifications(), 1025));
    }

    @Test
    public void notificationSettingsOpenTheAppChannel() {
        login("alice", "alice");
        SettingActivity settings = start(SettingActivity.class, null);
        click(settings, "notification_setting");
        // The setting hands off to the system channel settings screen instead of showing its own.
        Intent i = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, i.getAction());
        String channel = i.getStringExtra(Settings.EXTRA_CHANNEL_ID);
        // The channel id in the extra must name a channel the app has already created.
        assertNotNull(notifications().getNotificationChannel(channel));
    }
}
