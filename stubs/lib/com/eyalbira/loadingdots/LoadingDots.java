// Stands in for the LoadingDots view library: three dots that jump in turn until stopAnimation() is called.
package com.eyalbira.loadingdots;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class LoadingDots extends LinearLayout {

    private static final int DOTS = 3;
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0, DOTS);

    public LoadingDots(Context context) {
        this(context, null);
    }

    /**
     * The attribute set goes only to LinearLayout here, so the library's own dot attributes, such
     * as count, colour and size, have no effect in this stub: it always draws three grey dots.
     */
    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        final int size = (int) (getResources().getDisplayMetrics().density * 6);
        for (int i = 0; i < DOTS; i++) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(Color.GRAY);
            View view = new View(context);
            view.setBackground(dot);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 3, size, size / 3, 0);
            addView(view, lp);
        }
        mAnimator.setDuration(1200);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                for (int i = 0; i < DOTS; i++) {
                    float p = t - i;
                    getChildAt(i).setTranslationY(p > 0 && p < 1 ? (float) (-size * Math.sin(Math.PI * p)) : 0);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    public void stopAnimation() {
        mAnimator.cancel();
        for (int i = 0; i < DOTS; i++) {
            getChildAt(i).setTranslationY(0);
        }
    }
}
