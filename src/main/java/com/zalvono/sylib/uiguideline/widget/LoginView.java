/*
 * Builds a login screen by inflating a template into itself, locating its optional child views by
 * id, and applying Syno styled attributes in the constructor. Beyond logo, help, setting, offline
 * and login text, it fills an input-field container with a layout chosen by attribute or a
 * default. A keyboard listener on the LoginLayout hides the tools panel while the keyboard is
 * shown, and the logo too in landscape. Getters expose the child views, including the input
 * container, to callers.
 */
package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.uiguideline.R;

public class LoginView extends FrameLayout {
  private ViewGroup mPanelTools;

  private ImageView mImageViewAppLogo;
  private ImageView mViewHelp;
  private ImageView mViewSetting;
  private TextView mViewOffline;

  private LoginLayout mLoginLayout;
  private ViewGroup mViewGroupLoginInputFieldContainer;
  private View mLoginView;

  public LoginView(Context context) {
    this(context, null);
  }

  public LoginView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * login_layout and login_panel_tools must exist in the template, as they are used without null
   * checks; other views may be missing.
   */
  public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Fields must be filled before any attribute is applied, as every step below reads them.
    updateViews();

    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Syno, 0, 0);
    try {
      mLoginLayout.setOnSoftKeyboardListener(new LoginLayout.OnSoftKeyboardListener() {
        @Override
        public void onShown() {
          // INVISIBLE rather than GONE, so the panel still takes up space and the layout does not
          // shift.
          mPanelTools.setVisibility(INVISIBLE);
          if (mImageViewAppLogo != null) {
            // Only in landscape is the logo hidden while typing; in portrait it stays visible.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
              mImageViewAppLogo.setVisibility(INVISIBLE);
            } else {
              mImageViewAppLogo.setVisibility(VISIBLE);
            }
          }
        }

        @Override
        public void onHidden() {
          mPanelTools.setVisibility(VISIBLE);
          if (mImageViewAppLogo != null) {
            mImageViewAppLogo.setVisibility(VISIBLE);
          }
        }
      });

      if (mImageViewAppLogo != null) {
        // Logo, help and setting are changed only when their attribute is present, leaving
        // template defaults otherwise.
        if (a.hasValue(R.styleable.Syno_app_logo)) {
          mImageViewAppLogo.setImageDrawable(a.getDrawable(R.styleable.Syno_app_logo));
        }
      }

      if (mViewGroupLoginInputFieldContainer != null) {
        // The inflated input fields are added to the container; with no login_layout_inputField
        // attribute the default template_login_input is used.
        LayoutInflater.from(getContext()).inflate(
                a.getResourceId(R.styleable.Syno_login_layout_inputField, R.layout.template_login_input),
                mViewGroupLoginInputFieldContainer);
      }

      if (mViewHelp != null) {
        if (a.hasValue(R.styleable.Syno_login_enableHelp)) {
          boolean enableHelp = a.getBoolean(R.styleable.Syno_login_enableHelp, true);
          mViewHelp.setVisibility(enableHelp ? View.VISIBLE : View.GONE);
        }
      }

      if (mViewSetting != null) {
        if (a.hasValue(R.styleable.Syno_login_enableSetting)) {
          boolean enableSetting = a.getBoolean(R.styleable.Syno_login_enableSetting, true);
          mViewSetting.setVisibility(enableSetting ? View.VISIBLE : View.GONE);
        }
      }

      if (mViewOffline != null) {
        boolean hasOfflineText = false;
        if (a.hasValue(R.styleable.Syno_login_text_offline)) {
          mViewOffline.setText(a.getText(R.styleable.Syno_login_text_offline));
          hasOfflineText = true;
        }
        // The enable flag overrides text; without it, offline shows only when offline text was
        // set, so no attributes give GONE.
        if (a.hasValue(R.styleable.Syno_login_enableOffline)) {
          boolean enableOffline = a.getBoolean(R.styleable.Syno_login_enableOffline, true);
          mViewOffline.setVisibility(enableOffline ? View.VISIBLE : View.GONE);
        } else {
          mViewOffline.setVisibility(hasOfflineText ? View.VISIBLE : View.GONE);
        }
      }

      // The login text needs the attribute, the resource flag set to true, and a TextView button;
      // otherwise the template text stays.
      if (mLoginView != null && a.hasValue(R.styleable.Syno_login_text_login)) {
        if (getResources().getBoolean(R.bool.login_login_button_show_text)) {
          if (mLoginView instanceof TextView) {
            TextView tvLogin = (TextView) mLoginView;
            tvLogin.setText(a.getText(R.styleable.Syno_login_text_login));
          }
        }
      }
    } finally {
      // Released in finally so the TypedArray is returned even when a step throws.
      a.recycle();
    }
  }

  private void updateViews() {
    // This view is the parent, so the template's views become its own children.
    final View root = LayoutInflater.from(getContext()).inflate(getTemplateLayoutId(), this);

    mLoginLayout = (LoginLayout) root.findViewById(R.id.login_layout);

    mImageViewAppLogo = (ImageView) root.findViewById(R.id.login_logo);
    mViewHelp = (ImageView) root.findViewById(R.id.login_help);
    mViewSetting = (ImageView) root.findViewById(R.id.login_setting);
    mViewOffline = (TextView) root.findViewById(R.id.login_offline);

    mViewGroupLoginInputFieldContainer = (ViewGroup) root.findViewById(R.id.login_field_container);

    mLoginView = root.findViewById(R.id.btn_login);
    mPanelTools = (ViewGroup) root.findViewById(R.id.login_panel_tools);
  }

  /**
   * Runs from the constructor, before subclass fields are set, so an override must return a
   * constant layout id.
   */
  protected int getTemplateLayoutId() {
    return R.layout.template_login;
  }

  public ImageView getSetting() {
    return mViewSetting;
  }

  public ImageView getHelp() {
    return mViewHelp;
  }

  public TextView getOffline() {
    return mViewOffline;
  }

  /**
   * Holds whatever input layout the constructor inflated; it is null if the template has no
   * login_field_container.
   */
  public ViewGroup getInputFormContainer() {
    return mViewGroupLoginInputFieldContainer;
  }

  public View getLogin() {
    return mLoginView;
  }

  /**
   * Ignored when the template lacks a logo view.
   */
  public void setImageViewAppLogo(Drawable drawable) {
    if (mImageViewAppLogo != null) {
      mImageViewAppLogo.setImageDrawable(drawable);
    }
  }
}
