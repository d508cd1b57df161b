/*
 * Guesses whether the soft keyboard is open by comparing the height this layout is offered while
 * measuring with the display height minus the status bar. On each measure pass with a listener
 * set, it calls onShown or onHidden and records the result for isSoftKeyboardShown. With no
 * listener, the flag keeps its last value. Each constructor reads the status bar height into a
 * static field shared by all instances.
 */
package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class LoginLayout extends LinearLayout {

	/**
	 * The share of the usable height the keyboard must cover before it counts as shown. This field
	 * is public, static and writable, so a change affects every instance.
	 */
	public static float SOFT_KEYBOARD_MIN_RATIO = 0.25f;
	private static int statusBarHeight = 0;
	private OnSoftKeyboardListener onSoftKeyboardListener;
	private boolean isSoftKeyboardShown = false;

	private Context mContext = null;

	public LoginLayout(Context context) {
		super(context);
		mContext = context;
		statusBarHeight = getStatusBarHeight();
	}

	public LoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		statusBarHeight = getStatusBarHeight();
	}

	public int getStatusBarHeight() {
		int result = 0;
		// getIdentifier returns 0 when the dimension is not found, which leaves the height at 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	private int getDisplayHeight() {
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (onSoftKeyboardListener != null) {
			float activityViewHeight = getDisplayHeight() - statusBarHeight;
			float newSpec = View.MeasureSpec.getSize(heightMeasureSpec);
			float remainRatio = 1 - SOFT_KEYBOARD_MIN_RATIO;
			// Guards against dividing by zero in the ratio below.
			if (activityViewHeight == 0) {
				activityViewHeight = 1;
			}
			// With a 1920 px display and a 72 px status bar, the usable height is 1848. An offered
			// height of 1200 gives about 0.65, which is below 0.75, so the keyboard counts as
			// shown; 1500 gives about 0.81, so it counts as hidden.
			if (remainRatio > newSpec / activityViewHeight) {
				onSoftKeyboardListener.onShown();
				isSoftKeyboardShown = true;
			} else {
				onSoftKeyboardListener.onHidden();
				isSoftKeyboardShown = false;
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public final void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		onSoftKeyboardListener = listener;
	}

	public boolean isSoftKeyboardShown() {
		return isSoftKeyboardShown;
	}

	public interface OnSoftKeyboardListener {
		public void onShown();

		public void onHidden();
	}
}
