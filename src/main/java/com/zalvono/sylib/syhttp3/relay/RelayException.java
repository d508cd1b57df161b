package com.zalvono.sylib.syhttp3.relay;

import java.io.IOException;

/**
 * A relay ID could not be resolved; errno tells why (4: the ID is unknown).
 */
public class RelayException extends IOException {
    private final int mErrno;

    public RelayException(int errno, String message) {
        super(message);
        mErrno = errno;
    }

    public int getErrno() {
        return mErrno;
    }
}
