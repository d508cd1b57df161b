package com.zalvono.dschat.data.vo;

import java.util.Map;

/**
 * SYNO.API.Info query answer: API name to its entry.
 */
public class QueryVo extends BasicVo {
    public Map<String, ApiVo> data;

    public Map<String, ApiVo> getData() {
        return data;
    }
}
