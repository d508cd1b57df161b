/*
 * Answer wrapping exactly one ChannelVo under data.channel, null if absent.
 */
package com.zalvono.dschat.data.vo.chat;

import com.zalvono.dschat.data.vo.BasicVo;

public class ChannelSingleVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        public ChannelVo channel;
    }
}
