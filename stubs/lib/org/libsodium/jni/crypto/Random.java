// Stands in for libsodium-jni's org.libsodium.jni.crypto.Random: random bytes from libsodium.
package org.libsodium.jni.crypto;

import org.libsodium.jni.Sodium;

public class Random {

    public byte[] randomBytes(int n) {
        byte[] buf = new byte[n];
        Sodium.randombytes(buf, n);
        return buf;
    }
}
