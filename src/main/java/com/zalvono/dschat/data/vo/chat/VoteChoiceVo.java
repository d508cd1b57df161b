/*
 * One vote choice: string id, text, count and voter ids.
 */
package com.zalvono.dschat.data.vo.chat;

import java.util.List;

public class VoteChoiceVo {
    public String id;
    public String text;
    public int count;
    public List<Integer> voters;
}
