package com.zalvono.dschat.data.vo.chat;

import com.zalvono.dschat.data.vo.BasicVo;

/**
 * Answer whose data is the channel itself (chatbot initiate).
 */
public class MyChannelVo extends BasicVo {
    public ChannelVo data;
}
