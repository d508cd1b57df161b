/*
 * Unchecked exception without a message that hands the related SyKeyPair to whoever catches it.
 */
package com.zalvono.dschat.data.exception;

import com.zalvono.dschat.data.key.SyKeyPair;

public class NoKeyPairException extends RuntimeException {
    private SyKeyPair keyPair;

    public NoKeyPairException(SyKeyPair keyPair) {
        super();
        this.keyPair = keyPair;
    }

    public SyKeyPair keyPair() {
        return keyPair;
    }
}
