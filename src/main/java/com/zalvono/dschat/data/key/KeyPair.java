package com.zalvono.dschat.data.key;

/**
 * A raw key pair (bytes), as libsodium makes it; SyKeyPair holds the Base64 form.
 */
public class KeyPair {
    private final byte[] publicKey;
    private final byte[] privateKey;

    public KeyPair(byte[] publicKey, byte[] privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public byte[] publicKey() {
        return publicKey;
    }

    public byte[] privateKey() {
        return privateKey;
    }
}
