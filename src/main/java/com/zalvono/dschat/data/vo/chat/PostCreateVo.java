package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

/**
 * client.post.create payload; channelId, not data.channelId, names the channel.
 */
public class PostCreateVo {
    @SerializedName("channel_id")
    public int channelId;
    @SerializedName("user_id")
    public int userId;
    public PostVo data;
}
