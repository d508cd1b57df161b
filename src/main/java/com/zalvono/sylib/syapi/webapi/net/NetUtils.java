/*
 * Adds the current session id to a request URL.
 */
package com.zalvono.sylib.syapi.webapi.net;

import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class NetUtils {
    private static final String SID_PATTERN = "_sid=%%22%s%%22";

    public static final String appendSessionId(WorkEnvironment workEnv, String url) {
        ConnectionManager connManager = workEnv.getConnectionManager();
        // The join is always "&", so url should already carry a query. With url "a?x=1" and id
        // "abc" the result is "a?x=1&_sid=%22abc%22".
        return url + "&" + String.format(SID_PATTERN, connManager.getSessionId(connManager.getURL()));
    }
}
