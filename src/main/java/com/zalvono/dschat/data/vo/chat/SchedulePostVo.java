/*
 * One scheduled post: its cronjob id, message text and send_at long time.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class SchedulePostVo {
    @SerializedName("cronjob_id")
    public int cronjobId;
    public String message;
    @SerializedName("send_at")
    public long sendAt;
}
