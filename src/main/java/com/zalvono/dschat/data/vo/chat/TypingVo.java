/*
 * Channel id with the list of typing_user_ids for that channel.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TypingVo {
    @SerializedName("channel_id")
    public int channelId;
    @SerializedName("typing_user_ids")
    public List<Integer> typingUserIds;
}
