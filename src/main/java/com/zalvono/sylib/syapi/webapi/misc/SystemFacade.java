package com.zalvono.sylib.syapi.webapi.misc;

/**
 * The system services a request reads, so they can be replaced (e.g. a fixed clock in tests).
 */
public class SystemFacade {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
