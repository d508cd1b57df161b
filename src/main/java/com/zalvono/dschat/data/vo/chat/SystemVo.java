/*
 * A system event record: the event name, who triggered it, target users, the channel and post it
 * concerns, and an extra block with optional details.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SystemVo {
    public String event;
    @SerializedName("trigger_user_id")
    public int triggerUserId;
    @SerializedName("target_user_ids")
    public List<Integer> targetUserId;
    @SerializedName("channel_id")
    public int channelId;
    @SerializedName("post_id")
    public long postId;
    @SerializedName("thread_id")
    public long threadId;
    @SerializedName("channel_name")
    public String channelName;
    @SerializedName("effective_user_id")
    public int effectiveUserId;
    public ExtraVo extra;

    /**
     * Optional event details; fields whose keys are absent stay null, 0 or false, so check them
     * before use.
     */
    public static class ExtraVo {
        @SerializedName("update_info")
        public List<UpdateInfoVo> updateInfo;
        public ChannelVo channel;
        @SerializedName("channel_id")
        public int channelId;
        public String reason;
        public String username;
        public String email;
        public PostVo post;
        @SerializedName("is_disabled")
        public boolean isDisabled;
        public String nickname;
        public String name;
        public List<Integer> members;
    }
}
