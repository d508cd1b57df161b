package com.zalvono.dschat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.zalvono.dschat.R;

/**
 * The profile's action button. Its image is a plain placeholder, so it writes its word over it as
 * {@link WordImageView} does; the word follows the image the profile sets: edit on one's own
 * profile, message on another's.
 */
public class ProfileActionButton extends FloatingActionButton {
    private final Paint mPaint = WordImageView.wordPaint(getContext());

    public ProfileActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setContentDescription(getResources().getText(resId == R.drawable.bt_edit_profile ? R.string.edit : R.string.word_message));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        WordImageView.drawWord(this, canvas, mPaint);
    }
}
