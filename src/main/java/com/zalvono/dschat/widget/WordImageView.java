package com.zalvono.dschat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An image button that writes its content description as a word over its image, so a button whose
 * image is a plain placeholder still says what it does. With a wrap_content width it is as wide as
 * the word needs. The word is white: the images under it are dark.
 */
public class WordImageView extends AppCompatImageView {
    private final Paint mPaint = wordPaint(getContext());

    public WordImageView(Context context) {
        super(context);
    }

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence word = getContentDescription();
        if (word == null) return;
        int width = (int) (mPaint.measureText(word.toString()) + mPaint.getTextSize())
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(Math.max(width, getMeasuredWidth()), widthMeasureSpec), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWord(this, canvas, mPaint);
    }

    static Paint wordPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        return paint;
    }

    /** Writes the view's content description, if it has one, in the middle of its padded area. */
    static void drawWord(View view, Canvas canvas, Paint paint) {
        CharSequence word = view.getContentDescription();
        if (word == null) return;
        float x = (view.getPaddingLeft() + view.getWidth() - view.getPaddingRight()) / 2f;
        float y = (view.getPaddingTop() + view.getHeight() - view.getPaddingBottom() - paint.ascent() - paint.descent()) / 2f;
        canvas.drawText(word.toString(), x, y, paint);
    }
}
