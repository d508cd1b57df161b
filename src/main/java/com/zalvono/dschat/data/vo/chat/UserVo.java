/*
 * A chat user: numeric ids, names, status and type strings, state flags, and optional nested props
 * for profile, chatbot and slash command.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class UserVo {
    @SerializedName("user_id")
    public int userId;
    @SerializedName("app_id")
    public int appId;
    public String username;
    public String nickname;
    public String status;
    public String type;
    @SerializedName("human_type")
    public String humanType;
    @SerializedName("bot_type")
    public String botType;
    @SerializedName("avatar_version")
    public long avatarVersion;
    @SerializedName("is_disabled")
    public boolean isDisabled;
    @SerializedName("is_deleted")
    public boolean isDeleted;
    @SerializedName("has_url")
    public boolean hasUrl;
    /**
     * The three props blocks stay null when their key is absent; check before reading them.
     */
    @SerializedName("user_props")
    public ProfileVo userProps;
    @SerializedName("chatbot_props")
    public ChatBotVo chatBotProps;
    @SerializedName("slash_props")
    public SlashPropVo slashProps;
}
