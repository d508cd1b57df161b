package com.zalvono.sylib.syapi.request;

/**
 * Flags for one parameter, kept by name in AbstractRequest apart from its value. A new instance
 * has the flag false.
 */
public class RequestParamAttributes {

    /**
     * When there is encryption in tunnel, this flag can assure this parameter is not encrypted.
     */
    boolean mToKeepPlainInEncryption;

    /**
     * When there is encryption in tunnel, this flag can assure this parameter is not encrypted.
     */
    public void setToKeepPlainInEncryption(boolean mToKeepPlainInEncryption) {
        this.mToKeepPlainInEncryption = mToKeepPlainInEncryption;
    }

    /**
     * When there is encryption in tunnel, this flag can assure this parameter is not encrypted.
     */
    public boolean isToKeepPlainInEncryption() {
        return mToKeepPlainInEncryption;
    }
}
