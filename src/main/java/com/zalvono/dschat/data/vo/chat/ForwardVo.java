/*
 * Origin of a forwarded post: type, channel, creation time, post, thread and user; post and thread
 * ids are longs, channel and user ids ints.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class ForwardVo {
    public String type;
    @SerializedName("origin_channel_id")
    public int originChannelId;
    @SerializedName("origin_create_at")
    public long originCreateAt;
    @SerializedName("origin_post_id")
    public long originPostId;
    @SerializedName("origin_thread_id")
    public long originThreadId;
    @SerializedName("origin_user_id")
    public int originUserId;
}
