/*
 * Holds a Base64 public and private key pair plus an optional encrypted form of the private key,
 * all as mutable strings. New pairs come from generateKeyPair through libsodium's
 * crypto_box_keypair, and the static no* checks let callers test a possibly null pair for a
 * missing key.
 */
package com.zalvono.dschat.data.key;

import android.text.TextUtils;
import android.util.Base64;

import org.libsodium.jni.Sodium;
import org.libsodium.jni.crypto.Util;

public class SyKeyPair {
    private String publicKey;
    private String privateKey;
    private String privateKeyEnc;

    /**
     * Leaves privateKeyEnc null, while the two keys start as empty strings.
     */
    private SyKeyPair() {
        publicKey = "";
        privateKey = "";
    }

    public static SyKeyPair generateKeyPair() {
        // libsodium fills both 32-byte buffers, and Base64 with NO_WRAP turns each into a
        // 44-character string without line breaks.
        byte[] public_key = Util.zeros(32);
        byte[] secret_key = Util.zeros(32);
        Sodium.crypto_box_keypair(public_key, secret_key);
        return new SyKeyPair(Base64.encodeToString(public_key, Base64.NO_WRAP),
                Base64.encodeToString(secret_key, Base64.NO_WRAP));
    }

    public SyKeyPair(String publicKey, String privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public String publicKey() {
        return publicKey;
    }

    public void publicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String privateKey() {
        return privateKey;
    }

    public void privateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String privateKeyEnc() {
        return privateKeyEnc;
    }

    public void privateKeyEnc(String privateKeyEnc) {
        this.privateKeyEnc = privateKeyEnc;
    }

    /**
     * True for a null pair as well as for a null or empty public key.
     */
    public static boolean noPublicKey(SyKeyPair keyPair) {
        return keyPair == null || TextUtils.isEmpty(keyPair.publicKey());
    }

    public static boolean noPrivateKey(SyKeyPair keyPair) {
        return keyPair == null || TextUtils.isEmpty(keyPair.privateKey());
    }

    public static boolean noPrivateKeyEnc(SyKeyPair keyPair) {
        return keyPair == null || TextUtils.isEmpty(keyPair.privateKeyEnc());
    }
}
