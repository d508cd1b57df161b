/*
 * Carries the address, URL, account, password and session and device tokens for a login, with the
 * Gson names shown. convertToConnectInfo derives a ConnectInfo from the address, the URL and
 * whether that URL uses HTTPS.
 */
package com.zalvono.sylib.syapi.webapi.net;

import com.google.gson.annotations.SerializedName;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;

import java.net.URL;

public class LoginInfo {
    private static final String HTTPS = "https";
    @SerializedName("address")
    private String address;
    @SerializedName("url")
    private URL url;
    @SerializedName("account")
    private String account;
    @SerializedName("password")
    private String password;
    @SerializedName("sessionToken")
    private String sessionToken;
    @SerializedName("deviceToken")
    private String deviceToken;

    public final boolean isUseHTTPS() {
        return HTTPS.equals(url.getProtocol());
    }

    /**
     * Copies only the input address from the ConnectData and leaves url and the credential fields
     * as they were.
     */
    public final void setConnection(ConnectData connectData) {
        this.address = connectData.getInputAddress();
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public final String getAddress() {
        return address;
    }

    public final URL getUrl() {
        return url;
    }

    public final ConnectInfo convertToConnectInfo() {
        return new ConnectInfo(getAddress(), isUseHTTPS(), getUrl());
    }

    public final String getAccount() {
        return account;
    }

    public final String getPassword() {
        return password;
    }

    public final String getSessionToken() {
        return sessionToken;
    }

    public final String getDeviceToken() {
        return deviceToken;
    }
}
