package com.zalvono.sylib.syapi.sns.response;

/**
 * Answer of a pairing: the target id the server gave this device.
 */
public class SnsPairResponseVo extends SnsResponseVo {
    private long target_id;

    public long getTargetId() {
        return target_id;
    }
}
