/*
 * Keeps the sid and did from a login response; the constructor reads both from the response's data
 * part, which must be non-null.
 */
package com.zalvono.sylib.syapi.webapi.data;

import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;

public class LoginResponseData {
    private String mDid;
    private String mSid;

    public LoginResponseData(LoginResponseVo vo) {
        this.mSid = vo.getData().getSid();
        this.mDid = vo.getData().getDid();
    }

    public String getSid() {
        return this.mSid;
    }

    public String getDid() {
        return this.mDid;
    }
}
