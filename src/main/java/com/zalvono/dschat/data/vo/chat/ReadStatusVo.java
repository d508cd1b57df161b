/*
 * Answer splitting user ids into read_users and unread_users arrays of boxed Integers; an absent
 * array stays null.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;
import com.zalvono.dschat.data.vo.BasicVo;

public class ReadStatusVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        @SerializedName("read_users")
        public Integer[] readUsers;
        @SerializedName("unread_users")
        public Integer[] unreadUsers;
    }
}
