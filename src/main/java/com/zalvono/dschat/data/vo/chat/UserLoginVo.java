/*
 * Login details: the server's current_time as a long, the db_uuid string, and the user's id and
 * admin flag.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class UserLoginVo {
    @SerializedName("current_time")
    public long currentTime;
    @SerializedName("db_uuid")
    public String dbUuid;
    public UserInfoVo user;

    public static class UserInfoVo {
        @SerializedName("user_id")
        public int userId;
        @SerializedName("is_admin")
        public boolean isAdmin;
    }
}
