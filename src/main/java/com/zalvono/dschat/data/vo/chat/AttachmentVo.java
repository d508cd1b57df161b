/*
 * One entry of PropVo.attachments: callback id, text and its ActionVo list.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AttachmentVo {
    @SerializedName("callback_id")
    public String callbackId;
    public String text;
    public List<ActionVo> actions;
}
