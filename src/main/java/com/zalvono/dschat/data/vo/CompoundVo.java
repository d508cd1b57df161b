package com.zalvono.dschat.data.vo;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * SYNO.Entry.Request answer: one full envelope per sub-request, in request order.
 */
public class CompoundVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        public List<JsonObject> result;
    }
}
