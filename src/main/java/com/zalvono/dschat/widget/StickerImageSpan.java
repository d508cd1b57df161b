/*
 * An image span that draws a sticker drawable and keeps the sticker's name; updateDrawState leaves
 * the text paint unchanged.
 */
package com.zalvono.dschat.widget;

import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.ImageSpan;

public class StickerImageSpan extends ImageSpan {
    private String mName;

    public StickerImageSpan(String name, Drawable b) {
        super(b);
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public void updateDrawState(TextPaint ds) {}
}
