/*
 * Holds the server-issued cipher material (key, token and public key) together with the clock
 * offset between server and client, and uses them to encrypt a list of request parameters. Each
 * call to encrypt builds a fresh CgiEncryption and loads it with the stored values and the
 * optional testing config. It converts between Map.Entry lists and the library's key-value pairs
 * on the way in and on the way out.
 */
package com.zalvono.sylib.syapi.webapi.data;

import com.zalvono.sylib.syapi.webapi.vos.response.EncryptionGetInfoResponseVo;
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair;
import com.zalvono.sylib.syhttp3.util.CgiEncryption;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EncryptionCipherData {
    private String mCipherKey;
    private String mCipherToken;
    private String mPublicKey;
    private int mServerTime;
    private int mTimeBias;
    private CgiEncryption.TestingConfig mTestingConfig;

    private String getCipherKey() {
        return this.mCipherKey;
    }

    private String getCipherToken() {
        return this.mCipherToken;
    }

    private String getPublicKey() {
        return this.mPublicKey;
    }

    public EncryptionCipherData(EncryptionGetInfoResponseVo.CipherDataVo vo, int clientTime) {
        this.mCipherKey = vo.getCipherKey();
        this.mCipherToken = vo.getCipherToken();
        this.mPublicKey = vo.getPublicKey();
        this.mServerTime = vo.getServerTime();
        // Offset in seconds, positive when the server clock is ahead: a server time of 1000 and a
        // client time of 990 give 10.
        this.mTimeBias = this.mServerTime - clientTime;
    }

    public EncryptionCipherData(EncryptionGetInfoResponseVo.CipherDataVo vo) {
        // Uses the current time in whole seconds, truncated to int.
        this(vo, (int) (System.currentTimeMillis() / 1000));
    }

    /**
     * Applies only to encryptions run after it is set, since encrypt reads it on each call.
     */
    public final void setTestingConfig(CgiEncryption.TestingConfig testingConfig) {
        this.mTestingConfig = testingConfig;
    }

    public List<Map.Entry<String, String>> encrypt(List<Map.Entry<String, String>> rawParams, int timestamp) {
        CgiEncryption encryption = new CgiEncryption();
        if (this.mTestingConfig != null) {
            encryption.setTestingConfig(this.mTestingConfig);
        }
        encryption.setPublicKeyFromB64PKCS(getPublicKey());
        encryption.setCipherText(getCipherKey());
        encryption.setCipherToken(getCipherToken());
        encryption.setTimeBias(this.mTimeBias);
        // The timestamp is shifted into server time before encryption, so 990 with a bias of 10
        // becomes 1000; the bias is also handed to the encryption object. Entry order is kept
        // through both conversions.
        return comvertFromNameValuePairListToMapEntryList(encryption.encryptFromParamList(
                comvertFromMapEntryListToNameValuePairList(rawParams), timestamp + this.mTimeBias));
    }

    private static List<BasicKeyValuePair> comvertFromMapEntryListToNameValuePairList(List<Map.Entry<String, String>> in) {
        List<BasicKeyValuePair> out = new ArrayList();
        for (Map.Entry<String, String> pair : in) {
            out.add(new BasicKeyValuePair(pair.getKey(), pair.getValue()));
        }
        return out;
    }

    private static List<Map.Entry<String, String>> comvertFromNameValuePairListToMapEntryList(List<BasicKeyValuePair> in) {
        List<Map.Entry<String, String>> out = new ArrayList();
        for (BasicKeyValuePair re : in) {
            out.add(new AbstractMap.SimpleEntry(re.first, re.second));
        }
        return out;
    }
}
