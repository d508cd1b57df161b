/*
 * Answer whose data.posts is an array of PostVo, in JSON order.
 */
package com.zalvono.dschat.data.vo.chat;

import com.zalvono.dschat.data.vo.BasicVo;

public class PostsVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        public PostVo[] posts;
    }
}
