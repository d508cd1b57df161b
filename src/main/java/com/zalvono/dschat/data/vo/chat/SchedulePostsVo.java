/*
 * Answer listing SchedulePostVo entries under data.schedule_posts; the list is null, not empty,
 * when the key is absent.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;
import com.zalvono.dschat.data.vo.BasicVo;

import java.util.List;

public class SchedulePostsVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        @SerializedName("schedule_posts")
        public List<SchedulePostVo> schedulePosts;
    }
}
