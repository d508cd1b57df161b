/*
 * Application that, in the main process only, sets up relay lookup, crypto, job scheduling and
 * dependency injection, then switches the live connection with foreground and background changes.
 * On foreground it starts the socket and sync services once the GDPR-agreed preference emits true,
 * cancels pending socket jobs and notifications, and listens for connectivity and relay-update
 * broadcasts. On background it undoes these and schedules a SocketJob instead. The Dagger
 * AppComponent is built lazily and is the parent of a cached push component and of a user
 * component that callers create and release.
 */
package com.zalvono.dschat;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;

import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.karumi.dexter.Dexter;
import com.squareup.leakcanary.LeakCanary;
import com.zalvono.dschat.data.job.MyJobCreator;
import com.zalvono.dschat.data.job.PairJob;
import com.zalvono.dschat.data.job.SocketJob;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.receiver.ConnectivityReceiver;
import com.zalvono.dschat.data.remote.SynoSharedPrefsCookiePersistor;
import com.zalvono.dschat.data.service.SocketService;
import com.zalvono.dschat.data.service.SyncService;
import com.zalvono.dschat.injection.component.AppComponent;
import com.zalvono.dschat.injection.component.DaggerAppComponent;
import com.zalvono.dschat.injection.component.PushComponent;
import com.zalvono.dschat.injection.component.UserComponent;
import com.zalvono.dschat.injection.module.AppModule;
import com.zalvono.dschat.injection.module.PushModule;
import com.zalvono.dschat.injection.module.UserModule;
import com.zalvono.dschat.util.CrashlyticsHelper;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.PackageUtil;
import com.zalvono.dschat.util.PushUtil;
import com.zalvono.dschat.util.UDCHelper;
import com.zalvono.sylib.gdpr.GDPRHelper;
import com.zalvono.sylib.passcode.PasscodeApplication;
import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.trustdevice.TrustDeviceManager;
import com.zalvono.sylib.ui3.util.FileInfoHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.libsodium.jni.NaCl;

public class App extends PasscodeApplication {
    private AppComponent mAppComponent;
    private UserComponent mUserComponent;
    private PushComponent mPushComponent;

    private ConnectivityReceiver mConnectivityReceiver;

    private Disposable mDisposable;

    @Inject
    PreferencesHelper mPreferencesHelper;
    @Inject
    PushUtil mPushUtil;

    /**
     * Atomic because isForeground can be read on threads other than the one running the listener
     * callbacks.
     */
    private AtomicBoolean mIsForeground = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        super.onCreate();

        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }

        // don't call these on other process
        if (!PackageUtil.isInMainProcess(this)) {
            return;
        }

        LeakCanary.install(this);
        SyHttpClient.setContext(this);

        // The package name keys both relay entries: http maps to the "dsm" entry and https to
        // "dsm_https", each probed with the same quickconnect ping path.
        final String urlLookupKey = getPackageName();
        String http = "http";
        String[] urls = new String[] { "dsm" };
        String[] paths = new String[] { "/webman/pingpong.cgi?quickconnect=true" };
        RelayUtil.addRelayInfo(urlLookupKey, http, urls, paths);
        String https = "https";
        urls = new String[] { "dsm_https" };
        paths = new String[] { "/webman/pingpong.cgi?quickconnect=true" };
        RelayUtil.addRelayInfo(urlLookupKey, https, urls, paths);

        Dexter.initialize(this);
        NaCl.sodium();
        UDCHelper.init();
        final JobCreator jobCreator = new MyJobCreator();
        // The job creator must be added before the listener below schedules PairJob or SocketJob,
        // or those jobs would have no creator.
        JobManager.create(this).addJobCreator(jobCreator);

        getAppComponent().inject(this);

        mPreferencesHelper.upgradeEncryption(this);
        new SynoSharedPrefsCookiePersistor(this).upgradeEncryption(this);
        TrustDeviceManager.migrateFromHelper(this);

        registerForegroundBackgroundListener(new ForegroundBackgroundListener() {
            @Override
            public void onForeground() {
                mIsForeground.set(true);

                // Each foreground entry subscribes anew and overwrites mDisposable; the callback
                // runs on every emitted value, so services start whenever the preference emits
                // true while in foreground.
                mDisposable = GDPRHelper
                    .getPreferenceOnGDPRAgreed(getApplicationContext()).asObservable()
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean gdprAgreed) throws Exception {
                            if (gdprAgreed) {
                                SocketService.activate(App.this);
                                SyncService.reconnect(App.this);
                                PairJob.schedule();
                            }
                        }
                    });
                // Foreground runs SocketService directly, so the background socket job scheduled
                // by onBackground is dropped.
                JobManager.instance().cancelAllForTag("SocketJob");

                NotificationManager mgr =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mgr != null) {
                    // Clears every notification this app has shown, and the push helper's counters
                    // are reset to match.
                    mgr.cancelAll();
                }
                mPushUtil.resetNotifications();

                registerConnectivityReceiver();
            }

            @Override
            public void onBackground() {
                mIsForeground.set(false);

                // Guards against a background event arriving before any foreground subscription
                // exists.
                if (mDisposable != null) {
                    mDisposable.dispose();
                }
                SocketService.deactivate(App.this);
                SocketJob.schedule();

                // Relies on strict foreground/background pairing: unregistering a receiver that
                // was never registered makes the platform throw.
                unRegisterConnectivityReceiver();
            }
        });

        // Runs on every main-process start, so temp files never outlive one launch.
        FileUtil.deleteTempFolder(this);

        FileInfoHelper.initInstance(this);

        KeyStoreHelper.initDefaultSingleton(this);

        CrashlyticsHelper.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files load before onCreate
        // runs.
        MultiDex.install(this);
    }

    /**
     * Works only when the given context belongs to this app, since the application context is cast
     * to App.
     */
    public static App getInstance(Context context) {
        return (App) context.getApplicationContext();
    }

    public AppComponent getAppComponent() {
        if (mAppComponent == null) {
            mAppComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
        }
        return mAppComponent;
    }

    /**
     * Replaces any earlier user component; it is a child of the app component, so it shares its
     * singletons.
     */
    public UserComponent createUserComponent(UserModule userModule) {
        mUserComponent = getAppComponent().plus(userModule);
        return mUserComponent;
    }

    /**
     * Afterward getUserComponent returns null until createUserComponent is called again.
     */
    public void releaseUserComponent() {
        mUserComponent = null;
    }

    public UserComponent getUserComponent() {
        return mUserComponent;
    }

    /**
     * Built once on first request and kept for the life of the process.
     */
    public PushComponent getPushComponent() {
        if (mPushComponent == null) {
            mPushComponent = getAppComponent().plus(new PushModule());
        }

        return mPushComponent;
    }

    @Override
    public boolean isForeground() {
        return mIsForeground.get();
    }

    /**
     * A new receiver is created on each foreground entry, so the field always holds the one the
     * next unregister must remove.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        String intentSyHttpClientUpdateRelayConfig = "com.zalvono.sylib.syhttp3.UPDATE_RELAY";
        filter.addAction(intentSyHttpClientUpdateRelayConfig);
        mConnectivityReceiver = new ConnectivityReceiver();
        registerReceiver(mConnectivityReceiver, filter);
    }

    private void unRegisterConnectivityReceiver() {
        unregisterReceiver(mConnectivityReceiver);
    }
}
