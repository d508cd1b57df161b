package com.zalvono.sylib.syapi.sns.response;

/**
 * Answer of the push notification service.
 */
public class SnsResponseVo {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
