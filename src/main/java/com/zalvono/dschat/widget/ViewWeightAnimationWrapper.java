package com.zalvono.dschat.widget;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Gives a view inside a LinearLayout a "weight" property, so an ObjectAnimator can animate its
 * layout weight.
 */
public class ViewWeightAnimationWrapper {
    private final View mView;

    public ViewWeightAnimationWrapper(View view) {
        mView = view;
    }

    public void setWeight(float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView.getLayoutParams();
        params.weight = weight;
        mView.setLayoutParams(params);
    }
}
