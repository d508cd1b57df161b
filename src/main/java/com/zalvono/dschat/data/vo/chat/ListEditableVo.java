/*
 * Answer whose data carries a single post id as a long; absent reads 0.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;
import com.zalvono.dschat.data.vo.BasicVo;

public class ListEditableVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        @SerializedName("post_id")
        public long postId;
    }
}
