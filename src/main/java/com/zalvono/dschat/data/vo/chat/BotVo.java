/*
 * A bot entry holding its numeric bot_id and its nickname.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class BotVo {
    @SerializedName("bot_id")
    public int botId;
    public String nickname;
}
