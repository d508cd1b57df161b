/*
 * Unchecked exception carrying an int error code that the Error IntDef limits to BETA or
 * NOT_INSTALL.
 */
package com.zalvono.dschat.data.exception;

import android.support.annotation.IntDef;

public class BetaException extends RuntimeException {

    public static final int BETA = 100;
    public static final int NOT_INSTALL = 101;

    /**
     * The NOT_INSTALL default is always overwritten, because the only constructor assigns the
     * code.
     */
    private @Error int error = NOT_INSTALL;

    public BetaException(@Error int error) {
        super();
        this.error = error;
    }

    @IntDef({BETA, NOT_INSTALL})
    public @interface Error {
    }

    public int error() {
        return error;
    }
}
