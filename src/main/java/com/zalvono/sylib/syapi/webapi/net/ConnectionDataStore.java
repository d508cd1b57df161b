/*
 * Locates the file for one saved connection as connections/<objectFileName> inside the app's
 * private files directory, and creates the connections directory when it is first needed.
 * setupObjectFileName picks a random UUID as the name, and clearConnectionFile deletes the file.
 */
package com.zalvono.sylib.syapi.webapi.net;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class ConnectionDataStore {
    private Context mContext;

    private String mObjectFileName;

    public ConnectionDataStore(Context context) {
        this.mContext = context;
    }

    public ConnectionDataStore(Context context, String objectFileName) {
        this.mContext = context;
        setObjectFileName(objectFileName);
    }

    protected Context getContext() {
        return this.mContext;
    }

    public String getObjectFileName() {
        return this.mObjectFileName;
    }

    public void setObjectFileName(String objectFileName) {
        this.mObjectFileName = objectFileName;
    }

    public void setupObjectFileName() {
        setObjectFileName(UUID.randomUUID().toString());
    }

    protected File getConnectionsDir() {
        File connectionDir = new File(getContext().getFilesDir(), "connections");
        if (!connectionDir.exists())
            connectionDir.mkdir();
        return connectionDir;
    }

    public void clearConnectionFile() {
        File connectionFile = getConnectionFile();
        connectionFile.delete();
    }

    /**
     * A file name must be set first, through the two-argument constructor or a setter, because
     * java.io.File rejects a null child name with NullPointerException.
     */
    public File getConnectionFile() {
        return new File(getConnectionsDir(), mObjectFileName);
    }
}
