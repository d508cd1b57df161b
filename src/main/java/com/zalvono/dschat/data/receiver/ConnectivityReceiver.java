/*
 * Reacts to two broadcasts by handing work to background services: the relay-update action is
 * always queued to ConnectivityService, while a connectivity change only leads to a reconnect when
 * a network is reported connected and the app is in the foreground. For connectivity changes, the
 * stored account's base URL host picks the route: a host that RelayUtil.isQuickConnectId accepts
 * goes through ConnectivityService, and any other host posts a RelinkEvent and calls
 * SyncService.reconnect. The service intent copies the original action and extras, so the service
 * sees the same broadcast data.
 */
package com.zalvono.dschat.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.data.event.RelinkEvent;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.service.ConnectivityService;
import com.zalvono.dschat.data.service.JobID;
import com.zalvono.dschat.data.service.SyncService;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import org.greenrobot.eventbus.EventBus;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A sticky broadcast replayed at registration describes a past state rather than a change,
        // so it is ignored along with a null intent.
        if (intent == null || isInitialStickyBroadcast()) return;

        final String action = intent.getAction();
        Intent connService = new Intent(context, ConnectivityService.class);
        connService.setAction(action);
        if (intent.getExtras() != null) {
            connService.putExtras(intent.getExtras());
        }

        // Any other action falls to the default branch, and the prepared service intent is
        // dropped.
        switch (action) {
            case "com.zalvono.sylib.syhttp3.UPDATE_RELAY":
                JobIntentService.enqueueWork(context, ConnectivityService.class, JobID.ConnectivityService_JobID, connService);
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                // EXTRA_NO_CONNECTIVITY defaults to false when absent, so a broadcast without it
                // is treated as possibly connected and isConnected makes the final check.
                boolean noConnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                // ex. Wi-Fi->行動上網
                if (!noConnect && isConnected(context) && App.getInstance(context).isForeground()) {
                    PreferencesHelper pref = new PreferencesHelper(context.getApplicationContext(), new Gson());
                    MyAccount account = pref.getAccount();
                    // Nothing happens when no account is stored or its base URL has no host, since
                    // there is no server to reconnect to.
                    if (account != null && account.baseUrl != null && !TextUtils.isEmpty(account.baseUrl.host())) {
                        if (RelayUtil.isQuickConnectId(account.baseUrl.host())) {
                            JobIntentService.enqueueWork(context, ConnectivityService.class, JobID.ConnectivityService_JobID, connService);
                        } else {
                            EventBus.getDefault().post(RelinkEvent.connecting());
                            SyncService.reconnect(context);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only if an active network exists and reports connected. A missing
     * ConnectivityManager, no active network or any exception gives false.
     */
    private boolean isConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    return activeNetwork.isConnected();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
