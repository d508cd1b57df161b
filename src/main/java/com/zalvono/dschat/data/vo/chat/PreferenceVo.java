/*
 * Snooze preference: a long snooze value and an on/off schedule with int start and end;
 * ProfileVo.preference and PreferencesVo hold one.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

/**
 * Own snooze settings; times of day are seconds.
 */
public class PreferenceVo {
    public long snooze;
    @SerializedName("snooze_schedule_enable")
    public boolean snoozeScheduleEnable;
    @SerializedName("snooze_schedule_start")
    public int snoozeScheduleStart;
    @SerializedName("snooze_schedule_end")
    public int snoozeScheduleEnd;
}
