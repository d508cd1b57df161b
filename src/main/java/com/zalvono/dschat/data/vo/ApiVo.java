package com.zalvono.dschat.data.vo;

/**
 * One SYNO.API.Info entry. The JSON keys are the field names.
 */
public class ApiVo {
    public int maxVersion;
    public int minVersion;
    public String path;
    public String requestFormat;
}
