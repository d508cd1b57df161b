/*
 * Answer listing ACL rules; data or acls stays null when its key is absent.
 */
package com.zalvono.dschat.data.vo.chat;

import com.zalvono.dschat.data.vo.BasicVo;

import java.util.List;

public class AclVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        public List<AclRuleVo> acls;
    }
}
