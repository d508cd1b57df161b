/*
 * Holds only a channel id; an absent key leaves it 0.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class ChannelGlobalHideVo {
    @SerializedName("channel_id")
    public int channelId;
}
