/*
 * Background job that reacts to connectivity broadcasts and a relay-update action by asking the
 * shared RelayResolveManager to re-check quick connect. onCreate registers an inner callback with
 * the manager and onDestroy unregisters it, so resolve events reach this service only while it is
 * alive. The inner callback forwards each event to the service's own Callback methods. Subclasses
 * must implement onConnectivityChanged, while the connect-fail and punch-timeout hooks do nothing
 * by default.
 */
package com.zalvono.sylib.syhttp3.relay;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public abstract class RelayService extends JobIntentService implements RelayResolveManager.Callback {

    private static final String TAG = RelayService.class.getSimpleName();

    private RelayResolveManager mRelayResolveManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mRelayResolveManager = RelayResolveManager.getInstance();
        // The inner mResolveCallback is registered rather than this, so the unregister in
        // onDestroy removes the same object that was added here.
        mRelayResolveManager.registerCallback(mResolveCallback);
    }

    @Override
    public void onDestroy() {
        mRelayResolveManager.unregisterCallback(mResolveCallback);
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // A work item flagged as having no connectivity is dropped before its action is examined,
        // so no quick-connect check runs while offline.
        boolean isNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (isNoConnectivity) {
            return;
        }
        // The connectivity broadcast calls checkQuickConnect with false and the update action
        // calls it with true, which the log text describes as also checking the connection; any
        // other action does nothing.
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
            {
                Log.d(TAG, "resolve quick connect");
                mRelayResolveManager.checkQuickConnect(false);
            }
            break;
            case "com.zalvono.sylib.syhttp3.UPDATE_RELAY":
            {
                Log.d(TAG, "resolve quick connect with check connection");
                mRelayResolveManager.checkQuickConnect(true);
            }
            break;
        }
    }

    @Override
    public abstract void onConnectivityChanged(String serverID, RelayRecord oldRelayRecord, RelayRecord newRelayRecord);

    @Override
    public void onConnectFail(IOException e, String serverID, RelayRecord relayRecord) {
    }

    @Override
    public void onPunchTimeout(String serverID, String addressType, int result) {
    }

    RelayResolveManager.Callback mResolveCallback =new RelayResolveManager.Callback() {
        @Override
        public void onConnectivityChanged(String serverID, RelayRecord oldRelayRecord, RelayRecord newRelayRecord) {
            RelayService.this.onConnectivityChanged(serverID, oldRelayRecord, newRelayRecord);
        }
        @Override
        public void onConnectFail(IOException e, String serverID, RelayRecord relayRecord) {
            RelayService.this.onConnectFail(e, serverID, relayRecord);
        }
        @Override
        public void onPunchTimeout(String serverID, String addressType, int result) {
            RelayService.this.onPunchTimeout(serverID, addressType, result);
        }
    };
}
