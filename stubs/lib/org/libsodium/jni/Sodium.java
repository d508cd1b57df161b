// Stands in for libsodium-jni's org.libsodium.jni.Sodium (its native part is built for Android only):
// the members the app calls, handed to the system libsodium (libsodium.so.23) through JNA.
package org.libsodium.jni;

import com.sun.jna.Library;
import com.sun.jna.Native;

public class Sodium {

    private interface Lib extends Library {
        int sodium_init();
        void randombytes_buf(byte[] buf, long size);
        long crypto_secretbox_macbytes();
        long crypto_secretbox_keybytes();
        int crypto_secretbox_easy(byte[] c, byte[] m, long mlen, byte[] n, byte[] k);
        int crypto_secretbox_open_easy(byte[] m, byte[] c, long clen, byte[] n, byte[] k);
        long crypto_box_sealbytes();
        int crypto_box_keypair(byte[] pk, byte[] sk);
        int crypto_box_seal(byte[] c, byte[] m, long mlen, byte[] pk);
        int crypto_box_seal_open(byte[] m, byte[] c, long clen, byte[] pk, byte[] sk);
        int crypto_kx_keypair(byte[] pk, byte[] sk);
        int crypto_kx_client_session_keys(byte[] rx, byte[] tx, byte[] cpk, byte[] csk, byte[] spk);
        int crypto_generichash(byte[] out, long outlen, byte[] in, long inlen, byte[] key, long keylen);
    }

    private static final Lib L = load();

    private static Lib load() {
        Lib lib;
        try {
            lib = Native.load("libsodium.so.23", Lib.class);
        } catch (UnsatisfiedLinkError e) {
            lib = Native.load("sodium", Lib.class);
        }
        lib.sodium_init();
        return lib;
    }

    public static void randombytes(byte[] buf, int size) {
        L.randombytes_buf(buf, size);
    }

    public static int crypto_secretbox_macbytes() {
        return (int) L.crypto_secretbox_macbytes();
    }

    public static int crypto_secretbox_keybytes() {
        return (int) L.crypto_secretbox_keybytes();
    }

    public static int crypto_secretbox_easy(byte[] c, byte[] m, int mlen, byte[] n, byte[] k) {
        return L.crypto_secretbox_easy(c, m, mlen, n, k);
    }

    public static int crypto_secretbox_open_easy(byte[] m, byte[] c, int clen, byte[] n, byte[] k) {
        return L.crypto_secretbox_open_easy(m, c, clen, n, k);
    }

    public static int crypto_box_sealbytes() {
        return (int) L.crypto_box_sealbytes();
    }

    public static int crypto_box_keypair(byte[] pk, byte[] sk) {
        return L.crypto_box_keypair(pk, sk);
    }

    public static int crypto_box_seal(byte[] c, byte[] m, int mlen, byte[] pk) {
        return L.crypto_box_seal(c, m, mlen, pk);
    }

    public static int crypto_box_seal_open(byte[] m, byte[] c, int clen, byte[] pk, byte[] sk) {
        return L.crypto_box_seal_open(m, c, clen, pk, sk);
    }

    public static int crypto_kx_keypair(byte[] pk, byte[] sk) {
        return L.crypto_kx_keypair(pk, sk);
    }

    public static int crypto_kx_client_session_keys(byte[] rx, byte[] tx, byte[] cpk, byte[] csk, byte[] spk) {
        return L.crypto_kx_client_session_keys(rx, tx, cpk, csk, spk);
    }

    public static int crypto_generichash(byte[] out, int outlen, byte[] in, int inlen, byte[] key, int keylen) {
        return L.crypto_generichash(out, outlen, in, inlen, key, keylen);
    }
}
