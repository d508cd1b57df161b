/*
 * Encrypts and decrypts short strings with an RSA key pair held in the Android keystore under one
 * fixed alias. The constructor loads the keystore and, if the alias is missing, creates the pair
 * with the API 23 builder or the older API 18 spec; below API 18 it throws. encrypt uses the
 * certificate's public key and returns Base64 without line breaks, and decrypt reverses that with
 * the private key. Both split the data into RSA-sized blocks through cryptBlock, and both return
 * "" for empty input and on any failure, so callers cannot tell the two cases apart.
 */
package com.zalvono.dschat.util;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class LegacyKeystoreHelper {

    private static final String TAG = "LegacyKeystoreHelper";

    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static final String KEYSTORE_ALIAS = "SYNOAPP";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private static final String KEY_ALGORITHM = "RSA";

    private Context mCtx;
    /**
     * Loaded in initRSAKey; encrypt and decrypt rely on the constructor having set it.
     */
    private KeyStore keyStore;

    public LegacyKeystoreHelper(Context context) throws Exception {
        mCtx = context;
        initRSAKey();
    }

    public String encrypt(String orgStr) {
        if (TextUtils.isEmpty(orgStr)) {
            return "";
        }

        try {
            // getBytes here and new String in decrypt both use the platform default charset, so
            // text round-trips only under the same charset.
            byte[] orgBlock = orgStr.getBytes();

            PublicKey pubKey = keyStore.getCertificate(KEYSTORE_ALIAS).getPublicKey();
            // The modulus bit length sets the block size, e.g. 2048 bits gives 256-byte blocks.
            int keySize = ((RSAPublicKey) pubKey).getModulus().bitLength();
            byte[] encrptedByte = cryptBlock(Cipher.ENCRYPT_MODE, keySize, pubKey, orgBlock);

            String encryptedStr = Base64.encodeToString(encrptedByte, Base64.NO_WRAP);
            return encryptedStr;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "KeyStore E:" + e.getMessage());
        }

        return "";
    }

    public String decrypt(String encryptedStr) {
        if (TextUtils.isEmpty(encryptedStr)) {
            return "";
        }

        try {
            byte[] encrptedByte = Base64.decode(encryptedStr, Base64.NO_WRAP);
            // The public key is read only to learn the key size for splitting the blocks.
            PublicKey pubKey = keyStore.getCertificate(KEYSTORE_ALIAS).getPublicKey();
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(KEYSTORE_ALIAS, null);

            int keySize = ((RSAPublicKey) pubKey).getModulus().bitLength();
            byte[] decrptedByte = cryptBlock(Cipher.DECRYPT_MODE, keySize, privateKey, encrptedByte);

            String decryptedStr = new String(decrptedByte);
            return decryptedStr;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "KeyStore D:" + e.getMessage());
        }

        return "";
    }

    /**
     * Runs the cipher over the input one block at a time and concatenates the outputs. With PKCS#1
     * v1.5 padding, each encrypt block holds at most the key bytes minus 11, and each ciphertext
     * block is exactly the key bytes. Example for 2048 bits: 300 plaintext bytes split into 245
     * and 55 and give 512 bytes of ciphertext, which decrypt reads back as two 256-byte blocks.
     */
    private byte[] cryptBlock(int opmode, int keySize, Key key, byte[] orgByte) throws Exception {
        int blockSize = keySize / 8;

        // Encrypted block size is key size/8 (plus padding in some case) //
        // Decrypted block size is key size/8 - padding // Put it as byte array //
        ByteArrayOutputStream resultCache = new ByteArrayOutputStream();
        ByteArrayInputStream orgStream = new ByteArrayInputStream(orgByte);

        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(opmode, key);

        int cryptSize = Cipher.ENCRYPT_MODE == opmode ? blockSize - 11 : blockSize;
        byte[] blockCache = new byte[cryptSize];
        byte[] resultBlock;
        int readSize = 0;
        while ((readSize = orgStream.read(blockCache, 0, blockCache.length)) != -1) {
            // Only the last read from the byte array can come up short, so trimming the buffer
            // here affects only the final block.
            if(readSize != cryptSize) {
                blockCache = Arrays.copyOfRange(blockCache, 0, readSize);
            }

            // doFinal resets the cipher, so the same instance serves the next block.
            resultBlock = cipher.doFinal(blockCache);
            resultCache.write(resultBlock, 0, resultBlock.length);
        }

        orgStream.close();
        resultCache.close();

        Log.d(TAG, "Block info : mode[" + opmode + "] " + keySize + "bits");

        return resultCache.toByteArray();
    }

    private void initRSAKey() throws Exception {
        String errMsg;

        try {
            // load(null) opens the Android keystore, which takes no stream or password.
            keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            keyStore.load(null);

            // An existing pair is reused, so values encrypted earlier stay decryptable.
            if (keyStore.containsAlias(KEYSTORE_ALIAS)) {
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
            throw new RuntimeException("Provider not found : " + KEYSTORE_PROVIDER);
        }


        // API 23 and up use KeyGenParameterSpec; API 18 to 22 use KeyPairGeneratorSpec, which
        // needs a context and a certificate subject, serial number and validity.
        if (Build.VERSION.SDK_INT >= 23) {
            internal_genRSAKey23();
        } else if (Build.VERSION.SDK_INT >= 18) {
            internal_genRSAKey18();
        } else {
            errMsg = "API Level too low, min : 18 , current : " + Build.VERSION.SDK_INT;
            throw new RuntimeException(errMsg);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void internal_genRSAKey23() throws Exception {
        try {
            KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER);
            // The key is limited to ECB mode and PKCS#1 encryption padding, which match RSA_MODE.
            keyGenerator.initialize(new KeyGenParameterSpec.Builder(
                    KEYSTORE_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build());
            keyGenerator.generateKeyPair();

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }

        Log.d(TAG, "init23+");
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void internal_genRSAKey18() throws Exception {
        try {
            // The self-signed certificate is valid from now for 100 years.
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 100);
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(mCtx)
                    .setAlias(KEYSTORE_ALIAS)
                    .setSubject(new X500Principal("CN=" + KEYSTORE_ALIAS))
                    .setSerialNumber(BigInteger.TEN)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();

            KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM, KEYSTORE_PROVIDER);
            keyGenerator.initialize(spec);
            keyGenerator.generateKeyPair();

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }

        Log.d(TAG, "init18+");
    }
}
