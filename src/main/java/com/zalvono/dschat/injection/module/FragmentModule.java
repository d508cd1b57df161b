/*
 * Dagger module for one fragment scope, built from either a support Fragment or a framework
 * PreferenceFragment. Only the field matching the constructor used is set, so the other provider
 * returns null. The context comes from whichever fragment was given.
 */
package com.zalvono.dschat.injection.module;

import android.content.Context;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;

import com.zalvono.dschat.injection.scope.FragmentScope;

import dagger.Module;
import dagger.Provides;

@Module
public class FragmentModule {
    private Fragment mFragment;
    private PreferenceFragment mPrefFragment;

    public FragmentModule(Fragment fragment) {
        mFragment = fragment;
    }

    public FragmentModule(PreferenceFragment prefFragment) {
        mPrefFragment = prefFragment;
    }

    @FragmentScope
    @Provides
    Fragment provideFragment() {
        return mFragment;
    }

    @FragmentScope
    @Provides
    PreferenceFragment providePrefFragment() {
        return mPrefFragment;
    }

    @FragmentScope
    @Provides
    Context provideContext() {
        // With a support Fragment its own context is used; otherwise the PreferenceFragment's
        // hosting activity serves as the context.
        return (mFragment != null) ? mFragment.getContext() : mPrefFragment.getActivity();
    }
}
