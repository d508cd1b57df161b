package com.zalvono.dschat.widget;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose subclasses override only the callbacks they need.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
