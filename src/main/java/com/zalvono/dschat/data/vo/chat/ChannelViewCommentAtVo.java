/*
 * Answer with one long, last_view_comment_at, under data; a missing key reads 0, which cannot be
 * told from a real zero.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;
import com.zalvono.dschat.data.vo.BasicVo;

public class ChannelViewCommentAtVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        @SerializedName("last_view_comment_at")
        public long lastViewCommentAt;
    }
}
