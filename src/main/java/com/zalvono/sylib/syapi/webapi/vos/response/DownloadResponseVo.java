/*
 * Response that adds a DownloadVo; it is the only field in these responses with a setter, so it
 * can be attached after construction.
 */
package com.zalvono.sylib.syapi.webapi.vos.response;

import com.zalvono.sylib.syapi.webapi.vos.DownloadVo;

public class DownloadResponseVo extends BasicResponseVo {

    private DownloadVo downloadVo;

    public DownloadVo getDownloadVo() {
        return downloadVo;
    }

    public void setDownloadVo(DownloadVo downloadVo) {
        this.downloadVo = downloadVo;
    }

}
