/*
 * Push payload as parsed from JSON: text fields plus extraData, which locates the post by channel,
 * post and thread ids with a timestamp.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

/**
 * Push message; message is filled in by the receiver from rawData or encryptedData.
 */
public class NotificationVo {
    public String message;
    public String description;
    @SerializedName("raw_data")
    public String rawData;
    @SerializedName("encrypted_data")
    public String encryptedData;
    @SerializedName("extra_data")
    public ExtraDataVo extraData;

    /**
     * Ids and timestamp read 0 when their keys are absent, so 0 cannot be told from missing.
     */
    public static class ExtraDataVo {
        @SerializedName("channel_id")
        public int channelId;
        @SerializedName("post_id")
        public long postId;
        @SerializedName("thread_id")
        public long threadId;
        public long timestamp;
    }
}
