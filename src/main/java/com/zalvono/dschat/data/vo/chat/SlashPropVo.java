/*
 * Slash command properties: command, description, url and usage text.
 */
package com.zalvono.dschat.data.vo.chat;

public class SlashPropVo {
    public String cmd;
    public String description;
    public String url;
    public String usage;
}
