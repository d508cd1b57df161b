package com.zalvono.sylib.syhttp3.relay;

import android.content.Context;

import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Resolves relay IDs. The maker's relay service is not used: an ID resolves only to the host
 * named for it by the system property "syhttp3.relay.ID" or, failing that, by the entry ID of the
 * private preferences "syhttp3_relay" (a value "host" or "host:port"). Any other ID is refused
 * with errno 4.
 */
public class RelayManager {
    public static final int ERRNO_UNKNOWN_ID = 4;
    public static final int CONNECTIVITY_DIRECT = 1;

    private static final RelayManager sInstance = new RelayManager();

    public static RelayManager getInstance() {
        return sInstance;
    }

    /**
     * Resolves the ID for the protocol of its current record (http when there is none) and stores
     * the result as its record.
     */
    public RelayRecord fetchRealURL(String serverID) throws RelayException {
        RelayRecord old = RelayUtil.getRelayRecord(serverID);
        RelayRecord record = resolve(serverID, old != null && old.isHttps());
        RelayUtil.putRelayRecord(record);
        return record;
    }

    public RelayRecord resolve(String serverID, boolean https) throws RelayException {
        String host = System.getProperty("syhttp3.relay." + serverID);
        Context context = SyHttpClient.getContext();
        if (host == null && context != null) {
            host = context.getSharedPreferences("syhttp3_relay", Context.MODE_PRIVATE).getString(serverID, null);
        }
        if (host == null) {
            throw new RelayException(ERRNO_UNKNOWN_ID, "unknown relay ID: " + serverID);
        }
        try {
            return new RelayRecord(serverID, https, new URL((https ? "https://" : "http://") + host),
                    CONNECTIVITY_DIRECT);
        } catch (MalformedURLException e) {
            throw new RelayException(ERRNO_UNKNOWN_ID, "bad host for " + serverID + ": " + host);
        }
    }
}
