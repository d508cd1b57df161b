/*
 * Parsed reply of a token request carrying site, OAuth id and token strings; each getter yields an
 * empty string when the data object is absent.
 */
package com.zalvono.sylib.syapi.webapi.vos.response;

public class PersonalNotificationTokenGetResponseVo extends BasicResponseVo {

    private Data data;

    public String getSite() {
        if (data != null) {
            return data.site;
        }

        return "";
    }

    public String getOAuthId(){
        if (data != null) {
            return data.oauth_id;
        }

        return "";
    }

    public String getToken(){
        if (data != null) {
            return data.token;
        }

        return "";
    }

    private static class Data {
        String site;
        String oauth_id;
        String token;
    }
}
