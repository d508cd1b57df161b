/*
 * Answer whose data holds one remind_at long, typed like PropVo.remindAt; absent reads 0.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;
import com.zalvono.dschat.data.vo.BasicVo;

public class ReminderVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        @SerializedName("remind_at")
        public long remindAt;
    }
}
