/*
 * An immutable description of one server API entry: its name, its supported version range, its
 * request path and its request format.
 */
package com.zalvono.dschat.data.model;

import com.zalvono.dschat.data.vo.ApiVo;

public class Api {
    public final String name;
    public final int maxVersion;
    public final int minVersion;
    public final String path;
    public final String requestFormat;

    /**
     * Copies the fields out of the ApiVo under the given name; apiVo must not be null.
     */
    public Api(String name, ApiVo apiVo) {
        this(name, apiVo.maxVersion, apiVo.minVersion, apiVo.path, apiVo.requestFormat);
    }

    public Api(String name, int maxVersion, int minVersion, String path, String requestFormat) {
        this.name = name;
        this.maxVersion = maxVersion;
        this.minVersion = minVersion;
        this.path = path;
        this.requestFormat = requestFormat;
    }
}
