/*
 * Properties block: encryption flag, remind time, safe_url flag, and optional forward, vote and
 * attachment details; absent parts stay null.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PropVo {
    public boolean encrypted;
    @SerializedName("remind_at")
    public long remindAt;
    @SerializedName("safe_url")
    public boolean safeUrl;
    public ForwardVo forward;
    public VoteVo vote;
    public List<AttachmentVo> attachments;
}
