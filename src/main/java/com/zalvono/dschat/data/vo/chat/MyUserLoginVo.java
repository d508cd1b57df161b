/*
 * Answer whose data is a UserLoginVo: server time, db uuid and user.
 */
package com.zalvono.dschat.data.vo.chat;

import com.zalvono.dschat.data.vo.BasicVo;

public class MyUserLoginVo extends BasicVo {
    public UserLoginVo data;
}
