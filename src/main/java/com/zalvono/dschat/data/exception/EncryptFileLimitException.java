/*
 * Unchecked exception recording a file size and a limit as long values, so whoever catches it can
 * report both numbers.
 */
package com.zalvono.dschat.data.exception;

public class EncryptFileLimitException extends RuntimeException {
    private long fileSize;
    private long limit;

    public EncryptFileLimitException(long fileSize, long limit) {
        this.fileSize = fileSize;
        this.limit = limit;
    }

    public long fileSize() {
        return fileSize;
    }

    public long limit() {
        return limit;
    }
}
