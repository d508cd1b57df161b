/*
 * Exposes one permission name as the constant Manifest.permission.MIPUSH_RECEIVE.
 */
package com.zalvono.dschat;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MIPUSH_RECEIVE = "com.zalvono.dschat.baidu.permission.MIPUSH_RECEIVE";
    }
}
