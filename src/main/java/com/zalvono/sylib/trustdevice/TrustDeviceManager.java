/*
 * Keeps one device ID per host and username pair in a private preferences file, storing each value
 * as returned by KeyStoreHelper.encryptAndEncode and reading it back through decryptAsString. A
 * single instance, built on the application context, serves adds, removals, lookups and bulk reads
 * and writes. The static migrateFromHelper converts an older preferences file, keyed
 * "host&username", into the current store and then deletes that file. Hosts and usernames are
 * lowercased into one "host|username" key, so lookups ignore case.
 */
package com.zalvono.sylib.trustdevice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvono.sylib.security.KeyStoreHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrustDeviceManager {
  /**
   * File name of the current store; OLD_PREFERENCE_TRUST_DEVICE names the file that
   * migrateFromHelper reads from and then removes.
   */
  private static final String PREFERENCE_TRUST_DEVICE = "synoTrustDevice";
  private static final String OLD_PREFERENCE_TRUST_DEVICE = "trustDevice";
  
  /**
   * Volatile so the double-checked lazy creation in getInstance publishes a fully built object to
   * other threads.
   */
  private static volatile TrustDeviceManager sInstance = null;
  
  /**
   * Only the first call's context is used; later calls return the same instance whatever context
   * they pass.
   */
  public static TrustDeviceManager getInstance(@NonNull Context context) {
    if (sInstance == null) {
      synchronized (TrustDeviceManager.class) {
        if (sInstance == null) {
          // The application context is kept so the singleton does not hold on to an Activity; the
          // plain context is the fallback when none is returned.
          Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
          sInstance = new TrustDeviceManager(appContext);
        }
      }
    }
    return sInstance;
  }
  
  public static void migrateFromHelper(@NonNull Context context) {
    // The file check is repeated inside the lock so that two racing callers do not both migrate.
    if (! isPrefExists(context, OLD_PREFERENCE_TRUST_DEVICE)) {
      return;
    }
    
    synchronized (TrustDeviceManager.class) {
      if (! isPrefExists(context, OLD_PREFERENCE_TRUST_DEVICE)) {
        return;
      }
      
      KeyStoreHelper keyStoreHelper = KeyStoreHelper.get(context);

      SharedPreferences prefs = context.getSharedPreferences(OLD_PREFERENCE_TRUST_DEVICE, Context.MODE_PRIVATE);
      Map<String, ?> trustedDeviceMap = prefs.getAll();
      
      Map<String, String> newTrustedDeviceMap = new HashMap<>();
      for (Map.Entry<String, ?> entry : trustedDeviceMap.entrySet()) {
        String key = entry.getKey();
        // Each stored value, of whatever preference type, is turned into its string form before it
        // is re-encoded.
        String value = String.valueOf(entry.getValue());
        // Only keys with exactly one "&" split into two parts; "a&b&c" gives three and "host&"
        // gives one (String.split drops trailing empties), so both are skipped.
        String[] entryKeys = key.split("&");
        if (entryKeys.length != 2) {
          continue;
        }
        
        // Entries whose encoding returns null are dropped and not migrated.
        String hexCipherText = keyStoreHelper.encryptAndEncode(value);
        if (hexCipherText != null) {
          String host = entryKeys[0];
          String username = entryKeys[1];
          // The new key is normalized: ("NAS.Local", "Admin") becomes "nas.local|admin", and old
          // keys differing only in case collapse to one entry.
          newTrustedDeviceMap.put(getEntryKey(host, username), hexCipherText);
        }
      }
      
      SharedPreferences newPrefs = context.getSharedPreferences(PREFERENCE_TRUST_DEVICE, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = newPrefs.edit();
      // Any entries already in the new store are wiped, so after migration it holds only the
      // converted old data.
      editor.clear();
      for (Map.Entry<String, String> newEntry : newTrustedDeviceMap.entrySet()) {
        editor.putString(newEntry.getKey(), newEntry.getValue());
      }
      // commit writes synchronously, so the new data is on disk before the old file is deleted
      // below.
      editor.commit();

      // clear the old preferences
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        context.deleteSharedPreferences(OLD_PREFERENCE_TRUST_DEVICE);
      } else {
        // Before API 24 there is no deleteSharedPreferences, so the XML file is removed by hand
        // from the app's shared_prefs directory.
        final File dir = new File(context.getFilesDir().getParent(), "shared_prefs");
        File prefFile = new File(dir, OLD_PREFERENCE_TRUST_DEVICE + ".xml");
        if (prefFile.isFile()) {
          boolean deleteSuccess = prefFile.delete();
          
          // delete failed, try again at exit
          if (! deleteSuccess) {
            prefFile.deleteOnExit();
          }
        }
      }
    }
  }

  /**
   * Existence is judged by the backing XML file on disk, not by opening the preferences, which
   * would create them.
   */
  private static boolean isPrefExists(@NonNull Context context, @NonNull String name) {
    final File dir = new File(context.getFilesDir().getParent(), "shared_prefs");
    File prefFile = new File(dir, name + ".xml");
    return prefFile.isFile();
  }
  
  private static String getEntryKey(@NonNull String host, @NonNull String username) {
    return host.toLowerCase(Locale.ENGLISH) + "|" +username.toLowerCase(Locale.ENGLISH);
  }
  
  private Context mContext;
  private KeyStoreHelper mKeyStoreHelper;
  
  private TrustDeviceManager(Context context) {
    mContext = context;
  }
  
  /**
   * An empty device ID is ignored rather than stored, and a null result from encryption leaves any
   * existing entry unchanged.
   */
  public void addDeviceId(@NonNull String host, @NonNull String username, @NonNull String deviceId) {
    if (TextUtils.isEmpty(deviceId)) {
      return;
    }

    String entryKey = getEntryKey(host, username);
    String encryptedIdentity = encrypt(deviceId);
    if (encryptedIdentity != null) {
      getSharedPreferences().edit()
              .putString(entryKey, encryptedIdentity)
              .apply();
    }
  }

  public void removeDeviceId(@NonNull String host, @NonNull String username) {
    String entryKey = getEntryKey(host, username);
    getSharedPreferences().edit()
            .remove(entryKey)
            .apply();
  }

  @Nullable
  public String getDeviceId(@NonNull String host, @NonNull String username) {
    String entryKey = getEntryKey(host, username);
    String encryptedIdentity = getSharedPreferences().getString(entryKey, null);
    // A missing entry passes null through to decryptAsString with a null default.
    return decrypt(encryptedIdentity, null);
  }
  
  @NonNull
  public Map<String, String> listAll() {
    SharedPreferences prefs = getSharedPreferences();
    Map<String, String> result = new HashMap<>();
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      String decryptedIdentity = decrypt(String.valueOf(entry.getValue()), null);
      if (decryptedIdentity != null) {
        result.put(entry.getKey(), decryptedIdentity);
      }
    }
    return result;
  }
  
  /**
   * Keys are expected in stored form, as listAll returns them; only lowercasing is applied, with
   * no splitting into host and username.
   */
  public void putAll(@NonNull Map<String, String> entries, boolean clearAll) {
    SharedPreferences prefs = getSharedPreferences();
    if (clearAll) {
      // The clear is applied through its own editor before the new entries are written through a
      // second one.
      prefs.edit().clear().apply();
    }
    
    SharedPreferences.Editor editor = prefs.edit();
    for (Map.Entry<String, String> entry : entries.entrySet()) {
      String key = entry.getKey().toLowerCase(Locale.ENGLISH);
      // Entries with an empty key or value are skipped, as are values whose encryption returns
      // null.
      if (TextUtils.isEmpty(key) || TextUtils.isEmpty(entry.getValue())) {
        continue;
      }
      String encryptedIdentity = encrypt(entry.getValue());
      if (encryptedIdentity != null) {
        editor.putString(key, encryptedIdentity);
      }
    }
    editor.apply();
  }
  
  public void clearAll() {
    getSharedPreferences().edit().clear().apply();
  }
  
  @Nullable
  private String encrypt(@NonNull String plainText) {
    return getKeyStoreHelper().encryptAndEncode(plainText);
  }
  
  @Nullable
  private String decrypt(@Nullable String cipherText, @Nullable String defaultValue) {
    return getKeyStoreHelper().decryptAsString(cipherText, defaultValue);
  }
  
  private SharedPreferences getSharedPreferences() {
    return mContext.getSharedPreferences(PREFERENCE_TRUST_DEVICE, Context.MODE_PRIVATE);
  }
  
  /**
   * The helper is fetched on first use and then reused.
   */
  private KeyStoreHelper getKeyStoreHelper() {
    if (mKeyStoreHelper == null) {
      mKeyStoreHelper = KeyStoreHelper.get(mContext);
    }
    return mKeyStoreHelper;
  }
}
