/*
 * Turns a map of request parameters into one RSA-encrypted, Base64-encoded parameter.
 * encryptFromParamList builds a URL-encoded query string, encryptFromString puts the token name
 * and a timestamp in front of it, and encryptFromByte encrypts the bytes with the stored public
 * key. The result goes into a new map under the mCipherText name. Callers set the public key,
 * cipher text name and cipher token first; if a step yields nothing, the caller's map comes back
 * unchanged.
 */
package com.zalvono.dschat.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;

public class CgiEncryption {
    /**
     * When set, encryption uses this provider and random source in place of the platform defaults,
     * so tests can fix both.
     */
    static public class TestingConfig {
        private Provider provider;
        private SecureRandom random;

        public TestingConfig(Provider provider, SecureRandom random) {
            this.provider = provider;
            this.random = random;
        }
    }

    /**
     * Parameter name under which the ciphertext is returned; encryption happens only when this and
     * mCipherToken are both non-null.
     */
    private String mCipherText;
    private String mCipherToken;
    private PublicKey mPubKey;
    private TestingConfig mTestingConfig;

    public int getTimeBias() {
        return mTimeBias;
    }

    public void setTimeBias(int timeBias) {
        mTimeBias = timeBias;
    }

    /**
     * Seconds added to the clock by the one-argument encryptFromParamList, e.g. a clock of 1000 s
     * with bias -5 gives timestamp 995.
     */
    private int mTimeBias;

    public String getCipherText() {
        return this.mCipherText;
    }

    public void setCipherText(String cipherText) {
        this.mCipherText = cipherText;
    }

    public String getCipherToken() {
        return this.mCipherToken;
    }

    public void setCipherToken(String cipherToken) {
        this.mCipherToken = cipherToken;
    }

    /**
     * Decodes a Base64 X.509 SubjectPublicKeyInfo blob into an RSA key and returns true only if a
     * key was built.
     */
    public boolean setPublicKeyFromB64PKCS(String pkcs) {
        byte[] bytePKCS = null;
        X509EncodedKeySpec pubKeySpec;
        KeyFactory keyFact;

        bytePKCS = Base64.base64ToByteArray(pkcs);

        pubKeySpec = new X509EncodedKeySpec(bytePKCS);

        try {
            // Cleared first so that a parse failure leaves no key from an earlier call.
            mPubKey = null;
            keyFact = KeyFactory.getInstance("RSA");
            mPubKey = keyFact.generatePublic(pubKeySpec);
        } catch (Exception e) {
        }

        return (mPubKey != null);
    }

    final public void setTestingConfig(TestingConfig testingConfig) {
        mTestingConfig = testingConfig;
    }

    @Deprecated
    public Map<String, String> encryptFromParamList(Map<String, String> paramMap) {
        int timeToken;
        // Seconds since the epoch, narrowed to int.
        timeToken = (int) (System.currentTimeMillis() / 1000L);
        timeToken += mTimeBias;
        paramMap = encryptFromParamList(paramMap, timeToken);
        return paramMap;
    }

    public Map<String, String> encryptFromParamList(Map<String, String> paramMap, int timeStamp) {
        String keyValue;
        String cipherTextKey;
        String cipherTextValue;

        keyValue = format(paramMap, "UTF-8");
        cipherTextValue = encryptFromString(keyValue, timeStamp);
        if (cipherTextValue != null) {
            cipherTextKey = mCipherText;
            // A new map holding a single entry replaces every input parameter, and the caller's
            // map is left as it was.
            paramMap = new HashMap<String, String>();
            paramMap.put(cipherTextKey, cipherTextValue);
        }
        return paramMap;
    }

    /**
     * Joins entries in the map's iteration order, e.g. {a="1 b", c=null} gives "a=1+b&c="; an
     * empty map gives "".
     */
    private String format(final Map<String, String> parameters, final String charset) {
        final StringBuilder formatted = new StringBuilder();
        final Iterator<Map.Entry<String, String>> i = parameters.entrySet().iterator();
        String encodedKey;
        String value;
        String encodedValue;
        while (i.hasNext()) {
            final Map.Entry<String, String> param = i.next();
            encodedKey = encode(param.getKey(), charset);
            value = param.getValue();
            encodedValue = (value != null) ? encode(value, charset) : "";
            if (formatted.length() > 0) {
                formatted.append("&");
            }
            formatted.append(encodedKey);
            formatted.append("=");
            formatted.append(encodedValue);
        }
        return formatted.toString();
    }

    private static String encode(final String content, String charset) {
        try {
            // A null charset falls back to ISO-8859-1, and an unsupported charset is rethrown as
            // IllegalArgumentException.
            return URLEncoder.encode(content, charset != null ? charset : "ISO-8859-1");
        } catch (UnsupportedEncodingException problem) {
            throw new IllegalArgumentException(problem);
        }
    }

    private String encryptFromString(String clearText, int timeStamp) {
        byte[] clearByte;
        byte[] cipherByte;
        String cipherText = null;

        if ((mCipherText != null) && (mCipherToken != null)) {
            // With token "t", timestamp 995 and clear text "a=1", the bytes encrypted are those of
            // "t=995&a=1", in the platform default charset.
            clearByte = (mCipherToken + "="+Integer.toString(timeStamp) + "&" + clearText).getBytes();
            cipherByte = encryptFromByte(clearByte);
            if (cipherByte != null)
                cipherText = Base64.byteArrayToBase64(cipherByte);
        }
        return cipherText;
    }

    private byte[] encryptFromByte(byte[] clearByte) {
        byte[] cipherByte = null;
        try {
            Cipher cipher;
            if (mTestingConfig != null) {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", mTestingConfig.provider);
                cipher.init(Cipher.ENCRYPT_MODE, mPubKey, mTestingConfig.random);
            } else {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, mPubKey);
            }
            // PKCS#1 v1.5 padding is random, so the same input gives a different ciphertext on
            // each call; any exception is printed and null is returned.
            cipherByte = cipher.doFinal(clearByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherByte;
    }
}
