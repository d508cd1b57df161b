/*
 * Chatbot properties: whether it is hidden from users, its purpose and welcome note.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class ChatBotVo {
    @SerializedName("hide_from_user")
    public boolean hideFromUser;
    public String purpose;
    @SerializedName("welcome_note")
    public String welcomeNote;
}
