/*
 * Holds a relay URL together with an integer connectivity value; getRealURL returns the same URL
 * as getURL.
 */
package com.zalvono.sylib.syhttp3.relay;

import java.net.URL;

public class RelayResult {

    private URL mUrl;
    private int mConnectivity;

    public RelayResult(URL url, int connectivity) {
        mUrl = url;
        mConnectivity = connectivity;
    }

    public URL getURL() {
        return mUrl;
    }

    public URL getRealURL() {
        return getURL();
    }

    public int getConnectivity() { return mConnectivity; }

}
