/*
 * Marks a user's display name as a link and also stores the name as the URL, drawing it bold and
 * black with no underline. The click does nothing, so the span only styles text and carries the
 * name.
 */
package com.zalvono.dschat.widget;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class UserSpan extends URLSpan {
    private static final String TAG = UserSpan.class.getSimpleName();
    private final String displayName;

    public UserSpan(String displayName) {
        super(displayName);
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Empty override, so a tap does not start URLSpan's view intent for the display name.
     */
    @Override
    public void onClick(final View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(0xff000000);
        ds.setUnderlineText(false);
        ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }
}
