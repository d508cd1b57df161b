/*
 * Unchecked exception carrying two UUID strings, an old one and a new one, read back through the
 * oldUuid and newUuid accessors.
 */
package com.zalvono.dschat.data.exception;

public class DbUuidException extends RuntimeException {
    private String oldUuid;
    private String newUuid;

    public DbUuidException(String oldUuid, String newUuid) {
        this.oldUuid = oldUuid;
        this.newUuid = newUuid;
    }

    public String oldUuid() {
        return oldUuid;
    }

    public String newUuid() {
        return newUuid;
    }
}
