/*
 * Search answer with two PostVo lists under data, search_results and related_posts, each null if
 * its key is missing.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;
import com.zalvono.dschat.data.vo.BasicVo;

import java.util.List;

public class SearchVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        @SerializedName("search_results")
        public List<PostVo> searchResults;
        @SerializedName("related_posts")
        public List<PostVo> relatedPosts;
    }
}
