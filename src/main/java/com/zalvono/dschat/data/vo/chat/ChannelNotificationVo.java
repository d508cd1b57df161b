/*
 * Channel id plus that channel's notification preference, read from the JSON key preferences.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class ChannelNotificationVo {
    @SerializedName("channel_id")
    public int channelId;
    @SerializedName("preferences")
    public ChannelPreferenceVo.NotificationPreferenceVo notificationPreferenceVo;
}
