/*
 * Metadata for a URL: title, description, image, mime type, favicon, a hidden flag and the image's
 * size as ImageVo.
 */
package com.zalvono.dschat.data.vo.chat;

import com.google.gson.annotations.SerializedName;

public class UrlVo {
    public String url;
    public String title;
    public String description;
    public String image;
    @SerializedName("mime_type")
    public String mimeType;
    public boolean hidden;
    public String favicon;
    @SerializedName("image_prop")
    public ImageVo imageProp;
}
