/*
 * A vote: state string, its VoteChoiceVo list and options for multiple choice, anonymity, adding
 * options and an expire_at long.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoteVo {
    public String state;
    public List<VoteChoiceVo> choices;
    public VoteOptionsVo options;

    public static class VoteOptionsVo {
        public boolean multiple;
        public boolean anonymous;
        @SerializedName("add_option")
        public boolean addOption;
        @SerializedName("expire_at")
        public long expireAt;
    }
}
