/*
 * Pairs a user id and channel id with the is_close flag; missing keys read 0 or false.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class DisjoinVo {
    @SerializedName("user_id")
    public int userId;
    @SerializedName("channel_id")
    public int channelId;
    @SerializedName("is_close")
    public boolean isClose;
}
