/*
 * Sticker catalog answer: data lists categories, and each category lists StickerVo entries with
 * keywords and a skin flag.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;
import com.zalvono.dschat.data.vo.BasicVo;

import java.util.List;

public class StickersVo extends BasicVo {
    public DataVo data;

    public static class DataVo {
        public List<CategoryVo> categories;
    }

    /**
     * A category groups stickers and marks through is_emoji whether they are emoji.
     */
    public static class CategoryVo {
        @SerializedName("category_id")
        public int categoryId;
        @SerializedName("is_emoji")
        public boolean isEmoji;
        public String name;
        public List<StickerVo> stickers;
    }

    /**
     * Single sticker; keywords arrive as a String array, not a List.
     */
    public static class StickerVo {
        @SerializedName("sticker_id")
        public int stickerId;
        public String name;
        public String[] keywords;
        @SerializedName("support_skin")
        public boolean supportSkin;
    }
}
