/*
 * Gson mapping of one chat post: identifiers, timestamps, the message text with its type, and
 * nested objects for the bot, props, link previews, an attached file, mentions, reactions,
 * hashtags and system data.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostVo {
    @SerializedName("post_id")
    public long postId;
    @SerializedName("channel_id")
    public int channelId;
    @SerializedName("thread_id")
    public long threadId;
    @SerializedName("create_at")
    public long createAt;
    @SerializedName("update_at")
    public long updateAt;
    @SerializedName("last_pin_at")
    public long lastPinAt;
    @SerializedName("creator_id")
    public int creatorId;
    public String message;
    public String type;
    public BotVo bot;
    public PropVo props;
    @SerializedName("is_sticky")
    public boolean isSticky;
    @SerializedName("is_star")
    public boolean isStar;
    /**
     * Gson fills this and the other array fields from JSON arrays; a missing key leaves the field
     * null, not empty.
     */
    @SerializedName("url_props")
    public UrlVo[] urlProps;
    @SerializedName("file_props")
    public FileVo fileProps;
    public int[] mentions;
    public ReactionVo[] reactions;
    public List<String> hashtags;
    @SerializedName("hashtags_additional")
    public HashtagVo[] hashtagsAdditional;

    /**
     * Stays 0 when the key is absent.
     */
    @SerializedName("comment_count")
    public int commentCount;

    @SerializedName("system_props")
    public SystemVo systemProps;
}
