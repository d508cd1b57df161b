/*
 * Parsed reply telling whether mobile notification is paired; reads false when the reply has no
 * data object.
 */
package com.zalvono.sylib.syapi.webapi.vos.response;

public class PersonalNotificationMobileStatVo extends BasicResponseVo {

    private Data data;

    public boolean isPaired() {
        if(data != null){
            return data.is_paired;
        }
        return false;
    }

    private static class Data{
        private boolean is_paired;
    }
}
