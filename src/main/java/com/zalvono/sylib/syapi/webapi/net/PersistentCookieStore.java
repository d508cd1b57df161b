/*
 * Implements java.net.CookieStore over a map from URI to cookie sets, which the owner can export
 * with getAllCookies and load with setAllCookies. add files each cookie under a URI built from its
 * domain and path. get returns the unexpired cookies whose stored URI matches the request's
 * scheme, host and path. add, a successful remove and removeAll call the registered listener so
 * the owner can persist the map, and the CookieStore methods are synchronized on the store
 * instance.
 */
package com.zalvono.sylib.syapi.webapi.net;

import android.util.Log;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PersistentCookieStore implements CookieStore {
    private static final String TAG = PersistentCookieStore.class.getSimpleName();

    public static interface OnCoockieChangedListener {
        public void onCookieChanged();
    }

    private OnCoockieChangedListener mOnCoockieChangedListener;

    public PersistentCookieStore() {
        this.mCookieData = new CookieData();
    }

    public void setOnCoockieChangedListener(OnCoockieChangedListener mOnCoockieChangedListener) {
        this.mOnCoockieChangedListener = mOnCoockieChangedListener;
    }

    public void notifyOnCookieChanged() {
        if(this.mOnCoockieChangedListener != null) {
            this.mOnCoockieChangedListener.onCookieChanged();
        }
    }

    /**
     * Replaces the whole map by reference, so the caller's map becomes the live store. The
     * listener is not called.
     */
    public void setAllCookies(Map<URI, Set<HttpCookie>> cookies) {
        this.mCookieData.setAllCookies(cookies);
    }

    public Map<URI, Set<HttpCookie>> getAllCookies() {
        return this.mCookieData.getAllCookies();
    }

    /**
     * An equal cookie already in the set is removed first, so a new value replaces the old one. An
     * expired cookie is not re-added, so a cookie that arrives expired deletes its stored copy.
     * The listener runs even when nothing changed.
     */
    public synchronized void add(URI uri, HttpCookie cookie) {
        uri = cookieUri(uri, cookie);
        Set<HttpCookie> cookies = mCookieData.get(uri);
        if (cookies == null) {
            cookies = new HashSet<HttpCookie>();
            mCookieData.put(uri, cookies);
        } else {
            cookies.remove(cookie);
        }
        if (!cookie.hasExpired()) {
            cookies.add(cookie);
        }
        onCookieChanged();
    }

    private static URI cookieUri(URI uri, HttpCookie cookie) {
        URI ret = uri;
        if (cookie.getDomain() != null) {
            String domain = cookie.getDomain();
            // A bracketed domain ending in .local loses those six characters, so [fe80::1].local
            // becomes [fe80::1].
            if (domain.endsWith(".local") && domain.startsWith("[")) {
                domain = domain.substring(0, domain.length()-6);
            }
            try {
                ret =
                    new URI(uri.getScheme() == null? "http": uri.getScheme(),
                        domain,
                        cookie.getPath() == null? "/" : cookie.getPath(),
                        null);
            } catch (URISyntaxException e) {
                Log.w(TAG, "cookieUri", e);
            }
        }
        return ret;
    }

    /**
     * Scheme and host match case-insensitively. A stored path matches when it is null, "/" or a
     * path prefix of the request path. Expired cookies are skipped.
     */
    public synchronized List<HttpCookie> get(URI uri) {
        return mCookieData.getValidCookies(uri);
    }

    public synchronized List<HttpCookie> getCookies() {
        return mCookieData.getCookies();
    }

    public synchronized List<URI> getURIs() {
        return mCookieData.getURIs();
    }

    /**
     * Looks up the set by the given URI as-is, without the mapping that add applies. The listener
     * is called only when a cookie was actually removed.
     */
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean result = false;
        Set<HttpCookie> cookies = mCookieData.get(uri);
        if (cookies != null &&
                cookies.remove(cookie)) {
            result = true;
        }
        if (result) {
            onCookieChanged();
        }
        return result;
    }

    public synchronized boolean removeAll() {
        mCookieData.clear();
        onCookieChanged();
        return true;
    }

    protected void onCookieChanged() {
        notifyOnCookieChanged();
    }

    protected static class CookieData {
        CookieData() {
            allCookies = new HashMap<URI, Set<HttpCookie>>();
        }

        private Map<URI, Set<HttpCookie>> allCookies = new HashMap<URI, Set<HttpCookie>>();

        public Map<URI, Set<HttpCookie>> getAllCookies() {
            return allCookies;
        }

        public void setAllCookies(Map<URI, Set<HttpCookie>> cookies) {
            this.allCookies = cookies;
        }

        public Set<HttpCookie> get(URI key) {
            return allCookies.get(key);
        }

        public void put(URI key, Set<HttpCookie> value) {
            allCookies.put(key, value);
        }

        public void clear() {
            allCookies.clear();
        }

        public synchronized List<URI> getURIs() {
            return new ArrayList<>(allCookies.keySet());
        }

        private List<HttpCookie> getValidCookies(URI uri) {
            Set<HttpCookie> cookieSet = new HashSet<HttpCookie>();
            // Every stored key is scanned, and cookies are gathered in a set so that one cookie
            // found under several matching keys appears once.
            for (Map.Entry<URI,Set<HttpCookie>> entry: allCookies.entrySet()) {
                URI storedUri = entry.getKey();
                if (storedUri.getScheme().equalsIgnoreCase(uri.getScheme()) &&
                    storedUri.getHost().equalsIgnoreCase(uri.getHost())) {
                    // check path
                    if (storedUri.getPath() == null ||
                        storedUri.getPath().equals("/") ||
                        pathMatches(storedUri.getPath(), uri.getPath())) {
                        for (HttpCookie cookie : entry.getValue()) {
                            if (!cookie.hasExpired()) {
                                cookieSet.add(cookie);
                            }
                        }
                    }
                }
            }

            return new ArrayList<>(cookieSet);
        }

        /**
         * cookiePath must be a prefix of the request path that ends on a segment boundary. With
         * /webapi, both /webapi and /webapi/entry.cgi match, but /webapix does not. A null or
         * empty request path is treated as /.
         */
        private static boolean pathMatches(String cookiePath, String requestPath) {
            if (requestPath == null || requestPath.isEmpty()) {
                requestPath = "/";
            }
            return requestPath.startsWith(cookiePath) &&
                (requestPath.length() == cookiePath.length() ||
                 cookiePath.endsWith("/") ||
                 requestPath.charAt(cookiePath.length()) == '/');
        }

        /**
         * Runs the matching lookup once per stored key and concatenates the results, so a cookie
         * that matches several keys is listed once per key.
         */
        public synchronized List<HttpCookie> getCookies() {
            List<HttpCookie> rt = new ArrayList<HttpCookie>();
            for (Map.Entry<URI,Set<HttpCookie>> entry: allCookies.entrySet()) {
                rt.addAll(getValidCookies(entry.getKey()));
            }
            return rt;
        }

    }

    private CookieData mCookieData;
}
