/*
 * Process-wide singleton that lazily creates and caches the fingerprint and keyguard system
 * services, the Android KeyStore, an AES key generator and one AES/CBC/PKCS7 cipher. createKey
 * generates an AES key under a fixed alias that requires user authentication. initCipher loads
 * that key, creating it if it is missing, and initializes the shared cipher for encryption. After
 * initCipher returns true, a caller wraps getCipher in a FingerprintManager.CryptoObject, and the
 * cipher becomes usable once fingerprint authentication succeeds. Methods marked for API 23 use
 * classes that exist only from that level on.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@SuppressWarnings("WeakerAccess")
public class FingerprintModule {

    private static final String KEY_NAME = "synology_passcode";

    /**
     * Volatile so that the double-checked locking in get publishes a fully constructed instance to
     * other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile FingerprintModule INSTANCE;

    private final Context mContext;

    private FingerprintManager mFingerprintManager;

    private KeyguardManager mKeyguardManager;

    private KeyGenerator mKeyGenerator;

    private KeyStore mKeyStore;

    private Cipher mCipher;

    public static FingerprintModule get(Context context) {
        if (INSTANCE == null) {
            synchronized (FingerprintModule.class) {
                if (INSTANCE == null) {
                    // Only the application context is kept, so the singleton does not hold the
                    // activity that first asked for it; contexts passed by later callers are
                    // ignored.
                    INSTANCE = new FingerprintModule(context.getApplicationContext());
                }
            }
        }

        return INSTANCE;
    }

    private FingerprintModule(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @TargetApi(23)
    public FingerprintManager getFingerprintManager() {
        // A null result is not cached, so the lookup repeats on the next call.
        if (mFingerprintManager == null) {
            mFingerprintManager = mContext.getSystemService(FingerprintManager.class);
        }
        return mFingerprintManager;
    }

    @TargetApi(23)
    public KeyguardManager getKeyguardManager() {
        if (mKeyguardManager == null) {
            mKeyguardManager = mContext.getSystemService(KeyguardManager.class);
        }
        return mKeyguardManager;
    }

    public KeyStore getKeystore() {
        try {
            if (mKeyStore == null) {
                // The instance is only created here; it must be loaded with load(null) before keys
                // can be read, which initCipher and createKey do first.
                mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            }
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        return mKeyStore;
    }

    @TargetApi(23)
    public KeyGenerator getKeyGenerator() {
        try {
            if (mKeyGenerator == null) {
                // Keys are generated inside the AndroidKeyStore provider, so they stay in that
                // keystore under the alias given in createKey.
                mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                        "AndroidKeyStore");
            }
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        return mKeyGenerator;
    }

    @TargetApi(23)
    public Cipher getCipher() {
        try {
            if (mCipher == null) {
                // Every caller shares this single cipher, and each initCipher call re-initializes
                // the same object.
                mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
        return mCipher;
    }

    @TargetApi(23)
    public boolean initCipher() {
        boolean initCipherSuccess = true;

        try {
            FingerprintModule.get(mContext).getKeystore().load(null);
            SecretKey key = (SecretKey)
                    FingerprintModule.get(mContext).getKeystore().getKey(KEY_NAME, null);

            // Create the key if it does not exist yet and load it again
            if (key == null) {
                // getKey returned null because no entry exists under the alias yet, as on first
                // use.
                createKey();
                key = (SecretKey) FingerprintModule.get(mContext).getKeystore().getKey(KEY_NAME, null);
            }

            FingerprintModule.get(mContext).getCipher().init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            // An invalidated key makes initCipher return false instead of throwing, so the caller
            // gets no CryptoObject.
            initCipherSuccess = false;
            e.printStackTrace();
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException
                | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
            // All other keystore and cipher failures are likewise reported only as false plus a
            // printed stack trace.
            initCipherSuccess = false;
            e.printStackTrace();
        }

        return initCipherSuccess;
    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated with fingerprint.
     */
    @TargetApi(23)
    public void createKey() {
        // Set the alias of the entry in Android KeyStore where the key will appear
        // and the constrains (purposes) in the constructor of the Builder
        try {
            FingerprintModule.get(mContext).getKeystore().load(null);

            // The key allows only CBC with PKCS7 padding, matching the cipher transformation, and
            // needs user authentication for every use.
            FingerprintModule.get(mContext).getKeyGenerator().init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            FingerprintModule.get(mContext).getKeyGenerator().generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            // Unlike initCipher, failures here are rethrown unchecked, so the dialog's onCreate
            // fails if key generation fails.
            throw new RuntimeException(e);
        }

    }
}
