/*
 * Gson mapping of one channel as one user sees it: channel metadata, that user's read and hide
 * timestamps, unread counters, member and subscription lists, and the channel's notification
 * preferences. Fields without @SerializedName bind to JSON keys spelled exactly like the field.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class ChannelVo {
    @SerializedName("channel_id")
    public int channelId;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("creator_id")
    public int creatorId;
    @SerializedName("invitor_id")
    public int invitorId;
    @SerializedName("hide_global_at")
    public long hideGlobalAt;
    @SerializedName("is_star")
    public boolean isStar;
    @SerializedName("last_post_at")
    public long lastPostAt;
    @SerializedName("last_view_comment_at")
    public long last_view_comment_at;
    @SerializedName("last_view_at")
    public long lastViewAt;
    @SerializedName("last_hide_at")
    public long lastHideAt;
    @SerializedName("is_joined")
    public boolean isJoined;
    public String name;
    public String type;
    @SerializedName("total_member_count")
    public int totalMemberCount;
    public int unread;
    @SerializedName("unread_comment")
    public int unread_comment;
    @SerializedName("unread_mention")
    public int unreadMention;
    @SerializedName("unread_mention_comment")
    public int unread_mention_comment;
    public boolean encrypted;
    public String purpose;
    @SerializedName("channel_key_enc")
    public String channelKeyEnc;
    /**
     * Gson parses the JSON object's string keys into Long keys, so every key must be numeric text
     * or parsing fails.
     */
    @SerializedName("unread_thread")
    public HashMap<Long, Integer> unreadThreadMap;
    public List<Long> subscribes;
    public List<Integer> members;
    public UserVo user;
    /**
     * Reuses the nested type from ChannelPreferenceVo, so both payloads give notification settings
     * the same shape.
     */
    @SerializedName("preferences")
    public ChannelPreferenceVo.NotificationPreferenceVo notificationPreferenceVo;
}
