/*
 * Login response whose data exposes sid, did and a portal-port flag through SidVo getters.
 */
package com.zalvono.sylib.syapi.webapi.vos.response;

public class LoginResponseVo extends BasicResponseVo {

    private SidVo data;

    public SidVo getData() {
        return data;
    }

    /**
     * Not static, so each SidVo instance is tied to an enclosing LoginResponseVo instance.
     */
    public class SidVo {
        private String sid;
        private String did;
        private boolean is_portal_port;

        public String getSid() {
            return sid;
        }

        public String getDid() {
            return did;
        }

        public boolean isPortalPort() {
            return is_portal_port;
        }
    }


}
