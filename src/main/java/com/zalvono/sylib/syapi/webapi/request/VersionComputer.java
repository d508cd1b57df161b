/*
 * Decides the version number sent with a request from the Api found for its name.
 */
package com.zalvono.sylib.syapi.webapi.request;

import com.zalvono.sylib.syapi.webapi.net.Api;

public interface VersionComputer {
    int computeVersion(Api api);
}
