/*
 * Answer with two id lists under data, user_ids and broken_user_ids; either stays null, not empty,
 * when its key is missing.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;
import com.zalvono.dschat.data.vo.BasicVo;

import java.util.List;

public class MembersVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        @SerializedName("user_ids")
        public List<Integer> userIds;
        @SerializedName("broken_user_ids")
        public List<Integer> brokenUserIds;
    }
}
