package com.zalvono.dschat.data.local;

import com.zalvono.dschat.util.SodiumUtil;

import java.nio.charset.StandardCharsets;

import org.libsodium.jni.Sodium;

/**
 * Unkeyed libsodium generic hash (BLAKE2b) of a password's UTF-8 bytes, 32 bytes long, so it
 * serves as a secretbox key.
 */
public class SodiumHash {
    public byte[] generic(String data) {
        byte[] in = data.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[32];
        SodiumUtil.isValid(Sodium.crypto_generichash(out, out.length, in, in.length, null, 0), "generic() failed");
        return out;
    }
}
