package com.zalvono.dschat.widget;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks an "@channel" or "@here" mention, drawn bold in the group mention colour. It opens
 * nothing, since it names no single user.
 */
public class AtMentionSpan extends CharacterStyle {
    private final String name;

    public AtMentionSpan(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(0xff5aad67);
        ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }
}
