package com.zalvono.dschat.data.vo.chat;

import com.zalvono.dschat.data.vo.BasicVo;

/**
 * Answer whose data is one post (post create, vote create).
 */
public class ApiPostVo extends BasicVo {
    public PostVo data;
}
