package com.zalvono.sylib.syapi.sns;

/**
 * Identifies one pairing by package name and target id. There are no setters, so values are fixed
 * at construction.
 */
public class SnsPairInstance {
    private String mPackageName;
    private long mTargetId;

    /**
     * @param packageName app package name
     * @param targetID    pairing target id
     */
    public SnsPairInstance(String packageName,
                           long targetID) {

        this.mPackageName = packageName;
        this.mTargetId = targetID;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public long getTargetId() {
        return mTargetId;
    }
}
