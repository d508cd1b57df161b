// Stands in for libsodium-jni's org.libsodium.jni.NaCl: loading Sodium opens and initialises libsodium.
package org.libsodium.jni;

public class NaCl {

    private static final Sodium SODIUM = new Sodium();

    public static Sodium sodium() {
        return SODIUM;
    }
}
