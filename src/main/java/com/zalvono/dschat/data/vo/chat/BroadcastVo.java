package com.zalvono.dschat.data.vo.chat;

import com.google.gson.JsonObject;

/**
 * client.broadcast payload: the type picks the handler of data.
 */
public class BroadcastVo {
    public String type;
    public JsonObject data;
}
