/*
 * getKey picks the key once per instance. On API 23 and above it uses a keystore key under ALIAS
 * if a test round-trip works; otherwise it uses a 256-bit AES key kept in base64 in a private
 * preferences file. encrypt pairs the cipher's IV with the ciphertext in a CipherData.
 * decryptAsString reverses this with a 128-bit GCM tag. The String overloads go through
 * CipherData's "iv:data" text form. One shared instance is reached through get.
 */
package com.zalvono.sylib.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.zalvono.sylib.security.data.CipherData;

import java.nio.charset.Charset;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored secrets with AES/GCM. The key lives in the Android keystore where that is
 * available (API 23+); otherwise a random key is kept in this app's private preferences.
 * Every method returns null (or the given default) when the value cannot be encrypted or
 * decrypted.
 */
public class KeyStoreHelper {
    private static final String ALIAS = "sylib_keystore_helper";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Created once, under the class lock, by initDefaultSingleton.
     */
    private static KeyStoreHelper sDefault;

    private final Context mContext;
    private SecretKey mKey;

    private KeyStoreHelper(Context context) {
        mContext = context;
    }

    public static synchronized void initDefaultSingleton(Context context) {
        if (sDefault == null) {
            // The application context keeps the singleton from holding on to an activity.
            sDefault = new KeyStoreHelper(context.getApplicationContext());
        }
    }

    public static KeyStoreHelper get(Context context) {
        // Every call goes through the synchronized initializer, but after the first call only its
        // null check runs.
        initDefaultSingleton(context);
        return sDefault;
    }

    /**
     * A key once kept in the preferences stays in use, so values never change keys.
     */
    private synchronized SecretKey getKey() throws Exception {
        // The key is cached for the instance's lifetime. The method is synchronized so concurrent
        // first calls cannot generate two preference keys.
        if (mKey == null) {
            SharedPreferences pref = mContext.getSharedPreferences(ALIAS, Context.MODE_PRIVATE);
            String stored = pref.getString("key", null);
            // With no stored key, the keystore is tried first. On success it returns without
            // writing the preferences, so a preference key is created only when the keystore key
            // fails.
            if (stored == null) {
                mKey = getKeyStoreKey();
                if (mKey != null) {
                    return mKey;
                }
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                // 256 bits is 32 bytes, which encode to 44 base64 characters with NO_WRAP.
                generator.init(256);
                stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
                // commit() writes synchronously, so the key is on disk before any value is
                // encrypted with it.
                pref.edit().putString("key", stored).commit();
            }
            mKey = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        return mKey;
    }

    /**
     * Null where the AndroidKeyStore provider is missing (e.g. off device) or its key does not
     * encrypt and decrypt.
     */
    private static SecretKey getKeyStoreKey() {
        if (Build.VERSION.SDK_INT < 23) {
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore provider is loaded with no input stream.
            keyStore.load(null);
            SecretKey key;
            if (keyStore.containsAlias(ALIAS)) {
                // Keystore keys carry no password, so null is passed.
                key = (SecretKey) keyStore.getKey(ALIAS, null);
            } else {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                key = generator.generateKey();
            }
            // Encrypts and then decrypts a one-byte block. Any exception, on either side, falls to
            // the catch and returns null, which sends getKey to the preference key.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();
            byte[] data = cipher.doFinal(new byte[1]);
            // 128 is the GCM tag length in bits, the same value decryptAsString uses.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
            cipher.doFinal(data);
            return key;
        } catch (Exception e) {
            return null;
        }
    }

    public CipherData encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            // The IV must be read from this initialised cipher. GCM appends its 16-byte tag to the
            // output, so a 5-byte UTF-8 text gives 21 bytes of data.
            return new CipherData(cipher.getIV(), cipher.doFinal(plainText.getBytes(UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when encrypt does, including for null input.
     */
    public String encryptAndEncode(String plainText) {
        CipherData data = encrypt(plainText);
        return data == null ? null : data.getEncoded();
    }

    public String decryptAsString(CipherData data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A different key or altered IV or data fails the tag check in doFinal, and the method
            // returns null.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, data.getIv()));
            return new String(cipher.doFinal(data.getData()), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The default covers null input and every decryption failure alike.
     */
    public String decryptAsString(CipherData data, String defaultValue) {
        String plainText = decryptAsString(data);
        return plainText == null ? defaultValue : plainText;
    }

    public String decryptAsString(String encoded) {
        // Text that fromEncoded rejects becomes null here, and decryptAsString then returns null
        // for it.
        return decryptAsString(CipherData.fromEncoded(encoded));
    }

    public String decryptAsString(String encoded, String defaultValue) {
        return decryptAsString(CipherData.fromEncoded(encoded), defaultValue);
    }
}
