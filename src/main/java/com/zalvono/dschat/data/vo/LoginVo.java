package com.zalvono.dschat.data.vo;

/**
 * SYNO.API.Auth login answer: session id and, when the device was trusted, its device id.
 */
public class LoginVo extends BasicVo {
    public SidVo data;

    public static class SidVo {
        public String sid;
        public String did;
    }
}
