/*
 * Gson target for a channel's preference response: the fields inherited from BasicVo plus a data
 * wrapper that holds the notification settings.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;
import com.zalvono.dschat.data.vo.BasicVo;

public class ChannelPreferenceVo extends BasicVo {
    public PreferenceDataVo data;

    public static class PreferenceDataVo {
        public NotificationPreferenceVo preferences;
    }

    public static class NotificationPreferenceVo {
        @SerializedName("notification_desktop")
        public String notificationDesktop;

        @SerializedName("notification_mobile")
        public String notificationMobile;

        /**
         * When the key is missing from the JSON, this keeps the Java default of false.
         */
        @SerializedName("notification_mute")
        public boolean notificationMute;
    }
}
