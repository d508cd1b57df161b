/*
 * One sticker reaction: sticker id and name, plus the ids of users who reacted with it.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReactionVo {
    @SerializedName("sticker_id")
    public int stickerId;
    @SerializedName("sticker_name")
    public String stickerName;
    @SerializedName("user_ids")
    public List<Integer> userIds;
}
