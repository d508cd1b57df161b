/*
 * The version range and path of one API; with no setters, the fields stay 0 or null unless the
 * parser fills them.
 */
package com.zalvono.sylib.syapi.webapi.vos;

/**
 * One entry of the SYNO.API.Info answer.
 */
public class ApiVo {
    private int maxVersion;
    private int minVersion;
    private String path;

    public int getMaxVersion() {
        return maxVersion;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public String getPath() {
        return path;
    }
}
