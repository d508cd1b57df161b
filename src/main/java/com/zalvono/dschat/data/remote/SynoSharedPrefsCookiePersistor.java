/*
 * Stores OkHttp cookies in the "CookiePersistence" preferences file, with each value encrypted
 * through KeyStoreHelper and keyed by scheme, domain, path and name. saveAll writes only
 * persistent cookies, and loadAll decrypts and decodes every stored entry while skipping any it
 * cannot read back. upgradeEncryption brings entries written under encrypt version 0, whose values
 * are stored unencrypted, up to version 1, and it keeps the version number in a separate
 * preferences file. Loading version-0 data before that upgrade has run would try to decrypt
 * unencrypted values.
 */
package com.zalvono.dschat.data.remote;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;
import com.franmontiel.persistentcookiejar.persistence.SerializableCookie;
import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.security.data.CipherData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SynoSharedPrefsCookiePersistor implements CookiePersistor {
    private static final String SHARED_PREFERENCES_NAME = "CookiePersistence";
    private SharedPreferences sharedPreferences;
    private KeyStoreHelper mKeystoreHelper;

    public SynoSharedPrefsCookiePersistor(Context context) {
        this.sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.mKeystoreHelper = KeyStoreHelper.get(context.getApplicationContext());
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        for (Cookie cookie : cookies) {
            if (!cookie.persistent()) { //Only persist cookies that outlive the session
                continue;
            }

            String cookieString = new SerializableCookie().encode(cookie);
            CipherData cipherData = mKeystoreHelper.encrypt(cookieString);
            // If encryption returns null an empty string is still written, so the key's earlier
            // value is replaced either way.
            String encoded = cipherData != null ? cipherData.getEncoded() : "";
            editor.putString(createCookieKey(cookie), encoded);
        }

        editor.apply();
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();

        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            // The cast assumes that every value in this preferences file is a String.
            String encoded = (String) entry.getValue();
            CipherData cipherData = CipherData.fromEncoded(encoded);
            String decrypted = mKeystoreHelper.decryptAsString(cipherData);

            // Entries that fail to decrypt are skipped instead of aborting the whole load.
            if (decrypted == null) {
                continue;
            }

            // The encoded cookie is read as pairs of characters, so an odd length gets a leading
            // "0", e.g. a 7-character string becomes 8.
            if (decrypted.length() % 2 != 0) {
                decrypted = "0" + decrypted;
            }

            Cookie cookie = new SerializableCookie().decode(decrypted);
            // A null from decode means the stored form could not be turned back into a cookie, and
            // that entry is dropped.
            if (cookie != null) {
                cookies.add(cookie);
            }
        }

        return cookies;
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            // Uses the same key builder as saveAll, so only cookies matching on secure flag,
            // domain, path and name are removed.
            editor.remove(createCookieKey(cookie));
        }
        editor.apply();
    }

    private static String createCookieKey(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    @Override
    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Runs each step from the stored version up to 1 and saves the version after each step, e.g.
     * stored 0 runs upgradeEncryption_0_to_1 and then saves 1. A stored 1 or higher does nothing.
     */
    public synchronized void upgradeEncryption(Context context) {
        int version = getEncryptVersion(context);
        while (version < 1) {
            switch (version) {
                case 0:
                    upgradeEncryption_0_to_1();
                    break;
            }
            version++;
            setEncryptVersion(version, context);
        }
    }

    /**
     * Encrypts each raw stored value in place and leaves an entry unchanged when encrypt returns
     * null; each rewrite is applied as its own edit.
     */
    private void upgradeEncryption_0_to_1() {
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            String rowData = (String) entry.getValue();
            CipherData cipherData = mKeystoreHelper.encrypt(rowData);
            if (cipherData != null) {
                sharedPreferences.edit().putString(entry.getKey(), cipherData.getEncoded()).apply();
            }
        }
    }

    // Which cookie encryption version the user is previously using.
    private int getEncryptVersion(Context context) {
        // The version lives in "dschat_pref_file", not the cookie file, so clear() does not reset
        // it.
        SharedPreferences sp=context.getSharedPreferences("dschat_pref_file", Context
            .MODE_PRIVATE);
        return sp.getInt("cookieEncryptVersion", 0);
    }

    private void setEncryptVersion(int version, Context context) {
        SharedPreferences sp=context.getSharedPreferences("dschat_pref_file", Context
            .MODE_PRIVATE);
        sp.edit().putInt("cookieEncryptVersion", version).apply();
    }
}
