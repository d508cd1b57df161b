/*
 * User profile fields: email, description, avatar colour, two time zone strings, the user's
 * KeyPairVo and snooze PreferenceVo; UserVo.userProps holds one.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class ProfileVo {
    public String email;
    public String description;
    @SerializedName("avatar_color")
    public String avatarColor;
    public String timezone;
    @SerializedName("timezone_utc")
    public String timezoneUTC;
    @SerializedName("key_pair")
    public KeyPairVo keyPair;
    public PreferenceVo preference;
}
