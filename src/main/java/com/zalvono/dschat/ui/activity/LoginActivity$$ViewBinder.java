/*
 * Connects LoginActivity's view fields and handlers to its layout. bind looks up each required
 * view by id, casts it to the field's type and stores it. It then attaches listeners that forward
 * the guest checkbox change and three clicks to the activity's methods. unbind clears the five
 * view fields again. LoginActivity.initView calls ButterKnife.bind after every setContentView, so
 * every newly inflated layout is wired the same way.
 */
package com.zalvono.dschat.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class LoginActivity$$ViewBinder<T extends com.zalvono.dschat.ui.activity.LoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with an error quoting the description string when the id is
        // missing from the layout, and castView fails the same way when the view has the wrong
        // type.
        target.mAddressText = finder.castView((View) finder.findRequiredView(source, R.id.address, "field 'mAddressText'"), R.id.address, "field 'mAddressText'");
        target.mAccountText = finder.castView((View) finder.findRequiredView(source, R.id.account, "field 'mAccountText'"), R.id.account, "field 'mAccountText'");
        target.mPasswordText = finder.castView((View) finder.findRequiredView(source, R.id.password, "field 'mPasswordText'"), R.id.password, "field 'mPasswordText'");
        target.mHttpsBox = finder.castView((View) finder.findRequiredView(source, R.id.cb_https, "field 'mHttpsBox'"), R.id.cb_https, "field 'mHttpsBox'");
        View view;
        // One lookup serves both the field and the listener, which is why the description names
        // both.
        view = (View) finder.findRequiredView(source, R.id.cb_guest, "field 'mGuestBox' and method 'onGuestChange'");
        target.mGuestBox = finder.castView(view, R.id.cb_guest, "field 'mGuestBox'");
        ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
            new android.widget.CompoundButton.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(
                android.widget.CompoundButton p0,
                boolean p1
              ) {
                // The button and checked state are ignored; onGuestChange reads mGuestBox itself.
                target.onGuestChange();
              }
            });
        view = (View) finder.findRequiredView(source, R.id.btn_login, "method 'login'");
        // DebouncingOnClickListener drops clicks that arrive right after one it has just handled,
        // so a quick double tap starts one login.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override
              public void doClick(
                android.view.View p0
              ) {
                target.login();
              }
            });
        view = (View) finder.findRequiredView(source, R.id.login_setting, "method 'onLoginSetting'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override
              public void doClick(
                android.view.View p0
              ) {
                target.onLoginSetting();
              }
            });
        view = (View) finder.findRequiredView(source, R.id.login_help, "method 'onShowHelp'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override
              public void doClick(
                android.view.View p0
              ) {
                // Only this handler passes the clicked view on to the activity.
                target.onShowHelp(p0);
              }
            });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; listeners set in bind stay on the views.
        target.mAddressText = null;
        target.mAccountText = null;
        target.mPasswordText = null;
        target.mHttpsBox = null;
        target.mGuestBox = null;
    }
}
