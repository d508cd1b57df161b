/*
 * Tags a text range with a sticker name; the empty updateDrawState leaves the text drawn as it is.
 */
package com.zalvono.dschat.widget;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class StickerSpan extends CharacterStyle {
    private String mName;

    public StickerSpan(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public void updateDrawState(TextPaint tp) {

    }
}
