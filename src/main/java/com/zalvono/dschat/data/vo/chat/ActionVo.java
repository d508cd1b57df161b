/*
 * One entry of an attachment's actions list, all fields plain strings.
 */
package com.zalvono.dschat.data.vo.chat;

public class ActionVo {
    public String name;
    public String style;
    public String text;
    public String type;
    public String value;
}
