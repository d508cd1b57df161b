/*
 * Access rule from the server: an ACL name and whether it is allowed.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class AclRuleVo {
    @SerializedName("acl_name")
    public String aclName;
    public boolean allow;
}
