/*
 * One attribute change as strings; new_ maps the key new, a Java keyword.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class UpdateInfoVo {
    public String attr;
    @SerializedName("new")
    public String new_;
    public String old;
}
