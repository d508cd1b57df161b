/*
 * Ignores the Api it is given and returns the version fixed at construction; for example, new
 * SimpleVersionComputer(2) gives 2 for every API.
 */
package com.zalvono.sylib.syapi.webapi.request;

import com.zalvono.sylib.syapi.webapi.net.Api;

public class SimpleVersionComputer implements VersionComputer {

    private final int mVersion;

    public SimpleVersionComputer(int version) {
        mVersion = version;
    }

    @Override
    public int computeVersion(Api api) {
        return mVersion;
    }
}
