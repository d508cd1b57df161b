/*
 * Standalone holder with private fields and no accessors; it does not extend BasicResponseVo.
 */
package com.zalvono.sylib.syapi.webapi.vos.response;

public class PingPonResponseVo {
    private boolean success;
    private String ezid;
    private boolean boot_done;
    private boolean disk_hibernation;
}
