/*
 * One hashtag string together with the id of its user.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class HashtagVo {
    public String hashtag;
    @SerializedName("user_id")
    public int userId;
}
