package com.zalvono.dschat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.injection.component.UserComponent;
import com.zalvono.dschat.ui.activity.LoginActivity;
import com.zalvono.dschat.ui.activity.MainActivity;
import com.zalvono.dschat.ui.activity.SplashActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Provider;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server (port 0) and the app as the launcher does (Robolectric creates the manifest's App and
 * runs App.onCreate); logs in through SplashActivity and LoginActivity; helpers to wait, start activities and read
 * dialogs and toasts. Activities started here are destroyed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected App app;
    private final List<ActivityController<?>> started = new ArrayList<>();
    private boolean https;

    @Before
    public void startServerAndApp() throws Exception {
        server = StandInServer.start(0, "stubs/server/data.json", "127.0.0.1");
        app = (App) RuntimeEnvironment.getApplication();
        // each test is a new process: ButterKnife's click debounce must not carry over from the last one
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void stopAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed
            }
        }
        idle();
        if (user() != null) get(AccountManager.class).disconnectSocketIO();
        server.stop();
    }

    /** Restarts the stand-in over https (a new self-signed key store) with the data file; logins then tick https. */
    protected void restartHttps(String dataFile) throws Exception {
        File keys = File.createTempFile("keys", ".p12");
        keys.delete();
        keys.deleteOnExit();
        assertEquals(0, new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-keyalg", "RSA",
                "-alias", "s", "-dname", "CN=127.0.0.1", "-validity", "2").inheritIO().start().waitFor());
        server.stop();
        server = StandInServer.start(0, dataFile, "127.0.0.1", keys.getPath(), "secret");
        https = true;
    }

    /** The stand-in's address as typed into the login screen. */
    protected String address() {
        return "127.0.0.1:" + server.port();
    }

    /** The user graph the login built (null before a login). */
    protected UserComponent user() {
        return app.getUserComponent();
    }

    /**
     * The object of the given type that the app's graph holds (the user graph after a login, else the app graph),
     * e.g. get(AccountManager.class), get(DatabaseHelper.class), get(PreferencesHelper.class).
     */
    protected <T> T get(Class<T> type) {
        Object o = user() != null ? user() : app.getAppComponent();
        try {
            for (; o != null; o = outer(o)) {
                for (Field f : o.getClass().getDeclaredFields()) {
                    Type t = f.getGenericType();
                    if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == Provider.class
                            && ((ParameterizedType) t).getActualTypeArguments()[0] == type) {
                        f.setAccessible(true);
                        return type.cast(((Provider<?>) f.get(o)).get());
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no " + type.getName() + " in the app's graph");
    }

    private static Object outer(Object o) throws IllegalAccessException {
        for (Field f : o.getClass().getDeclaredFields()) {
            if (f.getName().startsWith("this$")) {
                f.setAccessible(true);
                return f.get(o);
            }
        }
        return null;
    }

    /** The dialog fragment of that class shown in the fragment manager, once it is there. */
    protected static <T extends Fragment> T shown(final FragmentManager fm, final Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> fm.findFragmentByTag(cls.getSimpleName()) != null);
        return cls.cast(fm.findFragmentByTag(cls.getSimpleName()));
    }

    /** Taps the button and returns the content of the popup (action sheet) it opens. */
    protected View popupOf(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Runs the main looper's due tasks. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper and sleeps briefly until the condition holds; fails after 20 s (naming the dialog shown). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; dialog: " + dialogText());
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Runs one work item of the job intent service as the job scheduler does (Robolectric's never runs it). */
    protected static void work(Class<? extends Service> cls, String action) throws Exception {
        Method m = cls.getDeclaredMethod("onHandleWork", Intent.class);
        m.setAccessible(true);
        m.invoke(Robolectric.buildService(cls).create().get(), new Intent(RuntimeEnvironment.getApplication(), cls).setAction(action));
    }

    /** Creates, starts and resumes an activity with the given intent (null: the activity's plain intent). */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        return c.setup().get();
    }

    /** Starts the activity that {@code from} started last, with that intent; fails if it started none. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** The launcher's start: SplashActivity (MAIN/LAUNCHER), its delay run out, then the activity it routes to. */
    protected Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launcher);
        final SplashActivity splash = (SplashActivity) start(SplashActivity.class, launcher);
        waitFor("splash to route", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertNotNull("splash started no activity", intent);
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the agree button of the privacy agreement dialog shown by the activity. */
    protected void agreeGdpr() {
        waitFor("agreement dialog", () -> app.getString(com.zalvono.sylib.syapi_common.R.string.str_gdpr_tos_content)
                .equals(dialogText()));
        clickDialog(Dialog.BUTTON_POSITIVE);
    }

    /** Types the stand-in's address, the user and the password into the login screen (https ticked for an https
     * stand-in) and presses login. */
    protected void typeAndLogin(LoginActivity login, String account, String password) {
        if (https) ((CheckBox) login.findViewById(R.id.cb_https)).setChecked(true);
        ((TextView) login.findViewById(R.id.address)).setText(address());
        ((TextView) login.findViewById(R.id.account)).setText(account);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** From the launcher to the login screen with the agreement given by its dialog. */
    protected LoginActivity launchToLogin() {
        Activity a = launch();
        assertEquals(LoginActivity.class, a.getClass());
        agreeGdpr();
        return (LoginActivity) a;
    }

    /** The whole start: launcher, agreement, login as the user; returns the MainActivity the login opened. */
    protected MainActivity login(String account, String password) {
        final LoginActivity login = launchToLogin();
        typeAndLogin(login, account, password);
        waitFor("login to finish", login::isFinishing);
        return next(login, MainActivity.class);
    }

    /** The message of the latest shown dialog (platform or support AlertDialog), or null. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        if (d instanceof AlertDialog) return String.valueOf(shadowOf((AlertDialog) d).getMessage());
        TextView v = d.findViewById(android.R.id.message);
        return v == null ? null : v.getText().toString();
    }

    /** Presses a button (Dialog.BUTTON_POSITIVE, ...) of the latest dialog (platform or support AlertDialog). */
    protected static void clickDialog(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which)).performClick();
        idle();
    }

    /** The text of the latest toast, or null. */
    protected static String toastText() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of every row of the list, each bound as the list binds it. */
    @SuppressWarnings("unchecked")
    protected static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            texts(h.itemView, texts);
        }
        return texts;
    }

    /** Adds the text of each visible TextView in the view and below it to the list; returns the list. */
    protected static List<String> texts(View v, List<String> texts) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) texts.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), texts);
        return texts;
    }
}
