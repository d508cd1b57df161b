/*
 * One archive entry: its numeric id plus, nested under props, a ChannelVo.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class ArchiveVo {
    @SerializedName("archive_id")
    public int archiveId;
    public PropsVo props;

    public static class PropsVo {
        public ChannelVo channel;
    }
}
