/*
 * Shows an app icon and an app logo over a template layout. The other constructors chain to the
 * three-argument one, which inflates the layout from getTemplateLayoutId, finds the two image
 * views, and sets their drawables from the app_icon and app_logo attributes. A subclass may
 * override the template id, but that layout must still contain views with both splash ids.
 */
package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvono.uiguideline.R;

public class SplashView extends FrameLayout {
	private ImageView mImageViewAppIcon;

	private ImageView mImageViewAppLogo;

	public SplashView(Context context) {
		this(context, null);
	}

	public SplashView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SplashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.updateViews();
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.Syno, 0, 0);
		try {
			// getDrawable returns null for a missing attribute, and setting null clears that image
			// view.
			Drawable drawableAppIcon = a.getDrawable(R.styleable.Syno_app_icon);
			Drawable drawableAppLogo = a.getDrawable(R.styleable.Syno_app_logo);

			mImageViewAppIcon.setImageDrawable(drawableAppIcon);
			mImageViewAppLogo.setImageDrawable(drawableAppLogo);
		} finally {
			// Recycling in finally frees the array even if looking up or setting a drawable
			// throws.
			a.recycle();
		}
	}

	private void updateViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(this.getTemplateLayoutId(), this);

		mImageViewAppIcon = (ImageView) findViewById(R.id.splash_app_icon);
		mImageViewAppLogo = (ImageView) findViewById(R.id.splash_app_logo);
	}

	@LayoutRes
	protected int getTemplateLayoutId() {
		return R.layout.template_splash;
	}

}
