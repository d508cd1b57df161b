/*
 * Re-resolves every stored relay record through RelayManager.resolve, keeping each record's
 * protocol, and can probe the new address before storing it. A probe is a request to the
 * protocol's ping path from RelayUtil; any answer below 400 counts as reachable. The callbacks sit
 * in a copy-on-write list, so registering or unregistering from another thread while a check is
 * notifying does not disturb that loop. Each record is stored before onConnectivityChanged runs,
 * so a callback that reads RelayUtil already sees the new address.
 */
package com.zalvono.sylib.syhttp3.relay;

import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Resolves the known relay IDs again and tells the callbacks when an address changes or
 * cannot be reached.
 */
public class RelayResolveManager {
    private static final RelayResolveManager sInstance = new RelayResolveManager();
    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();

    public static RelayResolveManager getInstance() {
        return sInstance;
    }

    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Runs on the calling thread. With checkConnection, or when the address changed, the new
     * address is also asked for the protocol's ping path (see RelayUtil.addRelayInfo).
     */
    public void checkQuickConnect(boolean checkConnection) {
        // getRelayRecords returns a copy, so putRelayRecord inside the loop does not change what
        // is being iterated.
        for (RelayRecord old : RelayUtil.getRelayRecords()) {
            String id = old.getServerID();
            RelayRecord record = old;
            try {
                record = RelayManager.getInstance().resolve(id, old.isHttps());
                URL url = record.getRealURL();
                // A record made by newRelayRecord has a null URL, so its first resolve always
                // counts as changed.
                boolean changed = !url.equals(old.getRealURL());
                String path = RelayUtil.getPingPath(url.getProtocol());
                // With no ping path added for the protocol, no probe runs even when the address
                // changed.
                if ((checkConnection || changed) && path != null) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url, path).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code;
                    try {
                        // getResponseCode sends the request; the finally disconnects whether it
                        // answers or throws.
                        code = connection.getResponseCode();
                    } finally {
                        connection.disconnect();
                    }
                    if (code >= 400) {
                        throw new IOException("HTTP " + code + " from " + url);
                    }
                }
                // A record is stored only when it resolved and, if probed, answered below 400; on
                // failure the old record stays.
                RelayUtil.putRelayRecord(record);
                if (changed) {
                    for (Callback callback : mCallbacks) {
                        callback.onConnectivityChanged(id, old, record);
                    }
                }
            } catch (IOException e) {
                // If resolve threw, record is still the old one; if only the probe failed, it is
                // the newly resolved one.
                for (Callback callback : mCallbacks) {
                    callback.onConnectFail(e, id, record);
                }
            }
        }
    }

    public interface Callback {
        void onConnectivityChanged(String serverID, RelayRecord oldRelayRecord, RelayRecord newRelayRecord);

        void onConnectFail(IOException e, String serverID, RelayRecord relayRecord);

        void onPunchTimeout(String serverID, String addressType, int result);
    }
}
