/*
 * Logs out locally. It marks the environment as not logged in, deletes the stored connection file
 * and clears all connection info. It then asks the environment's connection manager to cancel all
 * working works.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class ConnectionClearWork extends AbstractWork {

    public ConnectionClearWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    @Override
    protected void onWork() {
        WorkEnvironment workEnvironment = getWorkEnvironment();
        ConnectionManager connectionManager = workEnvironment.getConnectionManager();
        workEnvironment.setLoginSuccess(false);
        workEnvironment.getConnectionDataStore().clearConnectionFile();
        workEnvironment.clearAllConnectionInfo();
        connectionManager.cancelAllWorkingWork();
    }
}
