/*
 * Holds one web API's version range and path. Gson fills it from JSON through the SerializedName
 * keys, or it is copied from an ApiVo.
 */
package com.zalvono.sylib.syapi.webapi.net;

import com.google.gson.annotations.SerializedName;
import com.zalvono.sylib.syapi.webapi.vos.ApiVo;

/**
 * The versions and the path (under webapi/) of one web API.
 */
public class Api {
    /**
     * Gson uses these JSON keys rather than the field names, so renaming the fields leaves the
     * format unchanged.
     */
    @SerializedName("maxVersion")
    private int mMaxVersion;
    @SerializedName("minVersion")
    private int mMinVersion;
    @SerializedName("path")
    private String mPath;

    public Api(int maxVersion, int minVersion, String path) {
        mMaxVersion = maxVersion;
        mMinVersion = minVersion;
        mPath = path;
    }

    public Api(ApiVo vo) {
        this(vo.getMaxVersion(), vo.getMinVersion(), vo.getPath());
    }

    public int getMaxVersion() {
        return mMaxVersion;
    }

    public String getPath() {
        return mPath;
    }
}
