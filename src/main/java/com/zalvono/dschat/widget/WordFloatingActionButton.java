package com.zalvono.dschat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * A floating action button whose image is a plain placeholder: it writes its content description
 * as a word over the image, as {@link WordImageView} does.
 */
public class WordFloatingActionButton extends FloatingActionButton {
    private final Paint mPaint = WordImageView.wordPaint(getContext());

    public WordFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        WordImageView.drawWord(this, canvas, mPaint);
    }
}
