/*
 * Holds the parsed reply to a compound request: a fail flag plus one raw JSON element per batched
 * request, with fallback values when the data object is absent.
 */
package com.zalvono.sylib.syapi.webapi.vos.response;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class CompoundResponseVo extends BasicResponseVo {

    private CompoundResponseDataVo data;

    /**
     * A missing data object is reported as a failure.
     */
    public boolean hasFail() {
        if (data != null) {
            return data.has_fail;
        } else {
            return true;
        }
    }

    public List<JsonElement> getResult() {
        if(data != null){
            return data.result;
        }

        return new ArrayList<>();
    }

    private static class CompoundResponseDataVo {
        boolean has_fail;
        List<JsonElement> result;
    }
}
