package com.zalvono.dschat.data.vo.chat;

import com.zalvono.dschat.data.vo.BasicVo;

/**
 * Answer whose data is the updated own user.
 */
public class MyUserVo extends BasicVo {
    public UserVo data;
}
