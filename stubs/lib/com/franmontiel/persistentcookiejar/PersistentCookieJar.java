// Stands in for PersistentCookieJar: an OkHttp CookieJar holding cookies in a SetCookieCache and a CookiePersistor.
package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements CookieJar {

    private final SetCookieCache cache;
    private final CookiePersistor persistor;

    public PersistentCookieJar(CookiePersistor persistor) {
        this(new SetCookieCache(), persistor);
    }

    public PersistentCookieJar(SetCookieCache cache, CookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> saved = new ArrayList<>();
        for (Cookie c : cookies) {
            // a cookie handed over from another address is kept as a cookie of this one
            String host = url.host();
            if (!host.equals(c.domain()) && (c.hostOnly() || !host.endsWith("." + c.domain()))) {
                Cookie.Builder b = new Cookie.Builder().name(c.name()).value(c.value()).path(c.path())
                        .hostOnlyDomain(host);
                if (c.persistent()) b.expiresAt(c.expiresAt());
                if (c.secure()) b.secure();
                if (c.httpOnly()) b.httpOnly();
                c = b.build();
            }
            saved.add(c);
        }
        cache.addAll(saved);
        // Every cookie goes to the persistor here, session cookies too, while the library's
        // PersistentCookieJar persists only cookies that carry an expiry.
        persistor.saveAll(saved);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = new ArrayList<>();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie c = it.next();
            if (c.expiresAt() < System.currentTimeMillis()) {
                expired.add(c);
                it.remove();
            } else if (c.matches(url)) {
                valid.add(c);
            }
        }
        persistor.removeAll(expired);
        return valid;
    }

    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }
}
