/*
 * Response that adds, to the shared success and error fields, a map from string keys to ApiVo
 * entries.
 */
package com.zalvono.sylib.syapi.webapi.vos.response;

import com.zalvono.sylib.syapi.webapi.vos.ApiVo;

import java.util.Map;

public class ApiResponseVo extends BasicResponseVo {

    private Map<String, ApiVo> data;

    public Map<String, ApiVo> getData() {
        return data;
    }
}
