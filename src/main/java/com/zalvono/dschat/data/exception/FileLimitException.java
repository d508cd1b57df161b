/*
 * Unchecked exception holding a file size and a limit as longs; catch blocks must name it
 * separately from EncryptFileLimitException.
 */
package com.zalvono.dschat.data.exception;

public class FileLimitException extends RuntimeException {
    private long fileSize;
    private long limit;

    public FileLimitException(long fileSize, long limit) {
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
