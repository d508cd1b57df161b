package com.zalvono.sylib.security.data;

import android.util.Base64;

/**
 * An encrypted value and the IV it was encrypted with. Encoded as "base64(iv):base64(data)".
 */
public class CipherData {
    private final byte[] mIv;
    private final byte[] mData;

    public CipherData(byte[] iv, byte[] data) {
        mIv = iv;
        mData = data;
    }

    public byte[] getIv() {
        return mIv;
    }

    public byte[] getData() {
        return mData;
    }

    public String getEncoded() {
        return Base64.encodeToString(mIv, Base64.NO_WRAP) + ":" + Base64.encodeToString(mData, Base64.NO_WRAP);
    }

    /**
     * Returns null for null or for text that is not in the encoded form.
     */
    public static CipherData fromEncoded(String encoded) {
        String[] parts = encoded == null ? null : encoded.split(":");
        if (parts == null || parts.length != 2) {
            return null;
        }
        try {
            return new CipherData(Base64.decode(parts[0], Base64.NO_WRAP), Base64.decode(parts[1], Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
