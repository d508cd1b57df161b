/*
 * Image width and height, used by UrlVo.imageProp; absent keys read 0.
 */
package com.zalvono.dschat.data.vo.chat;

public class ImageVo {
    public int width;
    public int height;
}
