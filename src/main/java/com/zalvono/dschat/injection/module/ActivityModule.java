/*
 * Dagger module holding the given Activity; it declares no provider methods of its own.
 */
package com.zalvono.dschat.injection.module;

import android.app.Activity;

import dagger.Module;

@Module
public class ActivityModule {
    private final Activity mActivity;

    public ActivityModule(Activity activity) {
        mActivity = activity;
    }
}
