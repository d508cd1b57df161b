package com.zalvono.sylib.syhttp3.relay;

import java.net.URL;

/**
 * What a relay ID resolves to for one protocol. The URL is null until resolved.
 */
public class RelayRecord extends RelayResult {
    private final String mServerID;
    private final boolean mHttps;

    public RelayRecord(String serverID, boolean https, URL url, int connectivity) {
        super(url, connectivity);
        mServerID = serverID;
        mHttps = https;
    }

    public String getServerID() {
        return mServerID;
    }

    public boolean isHttps() {
        return mHttps;
    }
}
