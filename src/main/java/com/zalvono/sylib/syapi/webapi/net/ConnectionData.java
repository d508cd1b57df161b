/*
 * Bundles what is saved for one connection: connect details, login details, the API table and
 * cookies keyed by URI, under the Gson names shown. The constructor builds the ConnectInfo from a
 * ConnectData and keeps the other three arguments by reference.
 */
package com.zalvono.sylib.syapi.webapi.net;

import com.google.gson.annotations.SerializedName;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;

import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConnectionData {
    /* Legacy field; upgrade() fills connectInfo from it when connectInfo is missing */
    @SerializedName("loginInfo")
    private LoginInfo mLoginInfo = new LoginInfo();
    @SerializedName("connectInfo")
    private ConnectInfo mConnectInfo;
    @SerializedName("apis")
    private Map<String, Api> mAPIs = new HashMap<String, Api>();
    @SerializedName("cookies")
    private Map<URI, Set<HttpCookie>> mCookies = new HashMap<URI, Set<HttpCookie>>();

    public ConnectionData (ConnectData connectData,
                           LoginInfo loginInfo,
                           Map<String, Api> apiMap,
                           Map<URI, Set<HttpCookie>> cookieSet) {
        this.mConnectInfo = new ConnectInfo(connectData);
        this.mLoginInfo = loginInfo;
        this.mAPIs = apiMap;
        this.mCookies = cookieSet;
    }

    /**
     * Returns true only when connectInfo was null and has just been built from loginInfo, so the
     * caller can tell that stored data was migrated. A second call returns false.
     */
    public boolean upgrade() {
        boolean toShutdown = false;
        if (mConnectInfo == null) {
            mConnectInfo = mLoginInfo.convertToConnectInfo();
            toShutdown = true;
        }
        return toShutdown;
    }

    public LoginInfo getLoginInfo() {
        return this.mLoginInfo;
    }

    public ConnectInfo getConnectInfo() {
        return this.mConnectInfo;
    }

    public Map<String, Api> getAPIs() {
        return this.mAPIs;
    }

    public Map<URI, Set<HttpCookie>> getCookies() {
        return this.mCookies;
    }
}
