/*
 * Answer whose data holds the block_user_ids array as boxed Integers; an absent key leaves the
 * list null, not empty.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;
import com.zalvono.dschat.data.vo.BasicVo;

import java.util.List;

public class BlockedChatBotVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        @SerializedName("block_user_ids")
        public List<Integer> blockUserIds;
    }
}
