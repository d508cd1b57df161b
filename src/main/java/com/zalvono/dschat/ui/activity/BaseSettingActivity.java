/*
 * Makes a PreferenceActivity look and behave like an AppCompat screen by routing content, menu,
 * title and lifecycle calls through one lazily created AppCompatDelegate. Subclasses add their
 * fragment in onCreate and supply a title resource. getActivityComponent gives them a dependency
 * graph, and it builds the user-level component from the saved account when the app holds none.
 */
package com.zalvono.dschat.ui.activity;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.injection.component.ActivityComponent;
import com.zalvono.dschat.injection.component.UserComponent;
import com.zalvono.dschat.injection.module.ActivityModule;
import com.zalvono.dschat.injection.module.UserModule;

/**
 * Preference activity with an app-compat action bar (up goes back). mTarget is the fragment last
 * attached; the title comes from getTitleResId, read again whenever a fragment is attached.
 */
public class BaseSettingActivity extends PreferenceActivity {
    protected Fragment mTarget;
    private ActivityComponent mActivityComponent;
    private AppCompatDelegate mDelegate;

    /**
     * The result is cached after the first success. It returns null when the app has no user
     * component and no account is saved, and in that case the lookup runs again on the next call.
     */
    public ActivityComponent getActivityComponent() {
        if (mActivityComponent == null) {
            App app = App.getInstance(this);
            UserComponent userComponent = app.getUserComponent();
            if (userComponent == null) {
                // Falls back to the account stored in preferences when App holds no user
                // component.
                MyAccount myAccount = new PreferencesHelper(getBaseContext(), new Gson()).getAccount();
                if (myAccount != null) {
                    userComponent = app.createUserComponent(new UserModule(this, myAccount));
                }
            }
            if (userComponent != null) {
                mActivityComponent = userComponent.plus(new ActivityModule(this));
            }
        }
        return mActivityComponent;
    }

    /**
     * Created on first use with no callback. Every override below must use this one instance so
     * the delegate sees the whole lifecycle.
     */
    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    /** Title of this screen; 0 keeps the current one. */
    protected int getTitleResId() {
        return 0;
    }

    private void updateTitle() {
        int resId = getTitleResId();
        if (resId > 0) {
            setTitle(resId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installViewFactory and the delegate's onCreate must run before super.onCreate so
        // AppCompat can inflate its own widgets and decor.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The support action bar can be null under a theme that has no action bar, hence the
        // check.
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        updateTitle();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        mTarget = fragment;
        updateTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is consumed here so the platform does not handle it again.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    /**
     * Content set through the delegate lands inside AppCompat's decor, which carries the support
     * action bar; the platform versions would bypass it.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Copies every title change, including setTitle from updateTitle, onto the support action
        // bar.
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        // The delegate rebuilds the menu of the support action bar instead of the platform one.
        getDelegate().invalidateOptionsMenu();
    }
}
