/*
 * Glide target that swaps a placeholder sticker span in a TextView for the loaded image. When the
 * drawable arrives it copies the view's current text and puts a square ImageSpan sized from 20 dp
 * over the range the loading span covered. It then drops the loading span and sets the text back.
 * The request is kept in a field rather than in the view.
 */
package com.zalvono.dschat.util;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.zalvono.dschat.widget.StickerSpan;

public class StickerSpanTarget extends ViewTarget<TextView, GlideDrawable> {
    private Spannable spannable;
    private StickerSpan loadingSpan;
    private Request request;

    public StickerSpanTarget(TextView view, Spannable previous, StickerSpan loadingSpan) {
        super(view);
        spannable = previous;
        this.loadingSpan = loadingSpan;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        TextView textView = getView();
        // Works on the view's current text, so edits made while loading are kept; if the loading
        // span is no longer in that text, start and end are -1 and no image is added.
        SpannableString updatedSpannable = new SpannableString(textView.getText());
        Drawable drawable = resource.getCurrent();
        int size =(int) PixelUtil.convertDpToPixel(20, textView.getContext());
        drawable.setBounds(0, 0,  size, size);
        ImageSpan updatedSpan = new ImageSpan(drawable);
        int start = updatedSpannable.getSpanStart(loadingSpan);
        int end = updatedSpannable.getSpanEnd(loadingSpan);
        if(start >= 0 && end >= 0) {
            updatedSpannable.setSpan(updatedSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        updatedSpannable.removeSpan(loadingSpan);

        textView.setText(updatedSpannable);
    }

    /**
     * Overriding both accessors stores the request on this target instead of in the view's tag,
     * leaving the tag free.
     */
    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }
}
