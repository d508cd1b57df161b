package com.zalvono.sylib.syapi.webapi.data;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The address a user typed (host, host:port, optionally with a scheme and a path), whether to use
 * HTTPS, and the URL found to answer, once known.
 */
public class ConnectData {
    private final String mInputAddress;
    private final boolean mUseHTTPS;
    private URL mUrl;

    public ConnectData(String inputAddress, boolean useHTTPS) {
        this(inputAddress, useHTTPS, null);
    }

    public ConnectData(String inputAddress, boolean useHTTPS, URL url) {
        mInputAddress = inputAddress;
        mUseHTTPS = useHTTPS;
        mUrl = url;
    }

    public String getInputAddress() {
        return mInputAddress;
    }

    public boolean useHTTPS() {
        return mUseHTTPS;
    }

    public URL getUrl() {
        return mUrl;
    }

    public void setUrl(URL url) {
        mUrl = url;
    }

    /**
     * The URLs (without a trailing slash) the server may answer at. A scheme in the address wins
     * over the HTTPS flag. An address with a port gives that URL only; without one, the DSM port
     * (5000 for http, 5001 for https) and then the standard port are tried. Empty when the address
     * does not parse.
     */
    public List<URL> getPossibleUrlList() {
        List<URL> urls = new ArrayList<>();
        String address = mInputAddress == null ? "" : mInputAddress.trim();
        boolean https = mUseHTTPS;
        int schemeEnd = address.indexOf("://");
        if (schemeEnd >= 0) {
            https = address.substring(0, schemeEnd).equalsIgnoreCase("https");
            address = address.substring(schemeEnd + 3);
        }
        String protocol = https ? "https" : "http";
        try {
            URL url = new URL(protocol + "://" + address);
            String file = url.getFile().endsWith("/") ? url.getFile().substring(0, url.getFile().length() - 1) : url.getFile();
            if (url.getHost().isEmpty()) {
                return urls;
            }
            int[] ports = url.getPort() != -1 ? new int[]{url.getPort()} : https ? new int[]{5001, 443} : new int[]{5000, 80};
            for (int port : ports) {
                urls.add(new URL(protocol, url.getHost(), port, file));
            }
        } catch (MalformedURLException e) {
            urls.clear();
        }
        return urls;
    }
}
