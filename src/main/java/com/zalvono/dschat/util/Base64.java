/*
 * Static wrappers over android.util.Base64: decoding uses the DEFAULT flag and encoding uses
 * NO_WRAP, so the output is a single line.
 */
package com.zalvono.dschat.util;

/**
 * Standard Base64 without line breaks.
 */
public class Base64 {
    public static byte[] base64ToByteArray(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }

    public static String byteArrayToBase64(byte[] a) {
        return android.util.Base64.encodeToString(a, android.util.Base64.NO_WRAP);
    }
}
