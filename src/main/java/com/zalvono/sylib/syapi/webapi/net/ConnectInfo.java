/*
 * Holds the address the user typed, the HTTPS flag and the resolved URL, with the Gson names used
 * to save them. It is built either from the three values or from a ConnectData.
 * convertToConnectData turns it back into a ConnectData that carries the same three values.
 */
package com.zalvono.sylib.syapi.webapi.net;

import com.google.gson.annotations.SerializedName;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;

import java.net.URL;

public class ConnectInfo {
    @SerializedName("address")
    private String mInputAddress;
    @SerializedName("use_https")
    private boolean mUseHTTPS;
    @SerializedName("url")
    private URL mURL;

    ConnectInfo(String inputAddress, boolean useHTTPS, URL url) {
        this.mInputAddress = inputAddress;
        this.mUseHTTPS = useHTTPS;
        this.mURL = url;
    }

    ConnectInfo(ConnectData connectData) {
        this.mInputAddress = connectData.getInputAddress();
        this.mUseHTTPS = connectData.useHTTPS();
        this.mURL = connectData.getUrl();
    }

    public final String getInputAddress() {
        return mInputAddress;
    }

    public final boolean useHTTPS() {
        return mUseHTTPS;
    }

    public final URL getURL() {
        return mURL;
    }

    public final ConnectData convertToConnectData() {
        return new ConnectData(getInputAddress(), useHTTPS(), getURL());
    }
}
