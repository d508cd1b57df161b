/*
 * Gson mapping of an attached file's metadata, with an optional nested ImageVo and two flags read
 * from is_snippet and is_image.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class FileVo {
    public String name;
    public String source;
    public String type;
    public long size;
    public long mtime;
    public ImageVo image;
    @SerializedName("is_snippet")
    public boolean isSnippet;
    @SerializedName("is_image")
    public boolean isImage;
}
