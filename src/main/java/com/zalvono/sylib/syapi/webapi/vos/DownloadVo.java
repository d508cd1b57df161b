/*
 * Plain mutable holder for one download: a file path, a temporary file path and a size.
 */
package com.zalvono.sylib.syapi.webapi.vos;

public class DownloadVo {
    public String filePath;
    public String filePathTemp;
    public long size;
}
