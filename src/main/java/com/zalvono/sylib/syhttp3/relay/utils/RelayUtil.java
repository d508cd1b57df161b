package com.zalvono.sylib.syhttp3.relay.utils;

import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.syhttp3.relay.RelayManager;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The relay records of relay IDs, and the ping path of each protocol.
 */
public class RelayUtil {
    private static final Map<String, RelayRecord> sRecords = new ConcurrentHashMap<>();
    private static final Map<String, String> sPingPaths = new ConcurrentHashMap<>();

    /**
     * Keeps the first path of a protocol as the path that checks a resolved address.
     */
    public static void addRelayInfo(String lookupKey, String protocol, String[] services, String[] paths) {
        if (paths != null && paths.length > 0) {
            sPingPaths.put(protocol, paths[0]);
        }
    }

    public static String getPingPath(String protocol) {
        return sPingPaths.get(protocol);
    }

    /**
     * A host is taken for a relay ID when it is a single label that starts with a letter
     * (no dot, so no domain or IP address), other than localhost.
     */
    public static boolean isQuickConnectId(String host) {
        return host != null && host.matches("(?i)[a-z][a-z0-9-]*") && !host.equalsIgnoreCase("localhost");
    }

    public static RelayRecord getRelayRecord(String serverID) {
        return serverID == null ? null : sRecords.get(serverID.toLowerCase());
    }

    public static void putRelayRecord(RelayRecord record) {
        sRecords.put(record.getServerID().toLowerCase(), record);
    }

    public static List<RelayRecord> getRelayRecords() {
        return new ArrayList<>(sRecords.values());
    }

    public static RelayRecord newRelayRecord(String serverID, boolean https) {
        RelayRecord record = new RelayRecord(serverID, https, null, 0);
        putRelayRecord(record);
        return record;
    }

    public static void clearAllRelayRecords() {
        sRecords.clear();
    }

    /**
     * The URL with a relay ID replaced by the address it resolves to; any other URL, or one
     * whose ID cannot be resolved, is returned as it is.
     */
    public static URL getRealURL(URL url) {
        String host = url.getHost();
        if (!isQuickConnectId(host)) {
            return url;
        }
        boolean https = "https".equalsIgnoreCase(url.getProtocol());
        RelayRecord record = getRelayRecord(host);
        try {
            if (record == null || record.getRealURL() == null || record.isHttps() != https) {
                newRelayRecord(host, https);
                record = RelayManager.getInstance().fetchRealURL(host);
            }
            URL real = record.getRealURL();
            return new URL(real.getProtocol(), real.getHost(), real.getPort(), url.getFile());
        } catch (RelayException | MalformedURLException e) {
            return url;
        }
    }

    public static String getRealURL(String url) {
        try {
            return getRealURL(new URL(url)).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
