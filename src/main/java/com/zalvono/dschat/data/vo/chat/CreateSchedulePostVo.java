/*
 * Answer to creating a scheduled post; data.cronjob_id is the same id as SchedulePostVo.cronjobId.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;
import com.zalvono.dschat.data.vo.BasicVo;

public class CreateSchedulePostVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        @SerializedName("cronjob_id")
        public int cronjobId;
    }
}
