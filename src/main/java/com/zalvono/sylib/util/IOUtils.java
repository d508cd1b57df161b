/*
 * Closes Closeable objects in cleanup code and swallows any IOException or runtime exception from
 * close, so a failed close cannot replace an exception already being thrown.
 */
package com.zalvono.sylib.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    /**
     * Closes without throwing; null is ignored.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}
