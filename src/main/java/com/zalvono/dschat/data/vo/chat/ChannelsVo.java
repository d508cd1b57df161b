/*
 * Answer listing ChannelVo entries under data.channels, keeping the order of the JSON array.
 */
package com.zalvono.dschat.data.vo.chat;

import com.zalvono.dschat.data.vo.BasicVo;

import java.util.List;

public class ChannelsVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        public List<ChannelVo> channels;
    }
}
