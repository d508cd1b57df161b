// Stands in for libsodium-jni's org.libsodium.jni.crypto.Util: the byte array helpers the app calls.
package org.libsodium.jni.crypto;

import java.util.Arrays;

public class Util {

    public static byte[] zeros(int n) {
        return new byte[n];
    }

    public static byte[] slice(byte[] buf, int start, int end) {
        return Arrays.copyOfRange(buf, start, end);
    }

    public static byte[] merge(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
