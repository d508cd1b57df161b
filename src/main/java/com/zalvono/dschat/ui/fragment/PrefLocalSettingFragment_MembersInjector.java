/*
 * Injects the two fields that PrefLocalSettingFragment marks with @Inject, a PreferencesHelper and
 * a DownloadCache, from providers held by this class. injectMembers takes a value from each
 * provider on every call, while the static inject methods set one field from a given value. The
 * fragment reads these fields only after its onCreate asks the fragment component to inject it.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.util.DownloadCache;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PrefLocalSettingFragment_MembersInjector implements MembersInjector<PrefLocalSettingFragment> {
    private final Provider<PreferencesHelper> mPreferencesHelperProvider;
    private final Provider<DownloadCache> mDownloadCacheProvider;

    public PrefLocalSettingFragment_MembersInjector(Provider<PreferencesHelper> mPreferencesHelperProvider,
                                                    Provider<DownloadCache> mDownloadCacheProvider) {
        // With assertions disabled, a null provider passes here and surfaces later as a
        // NullPointerException in injectMembers.
        assert mPreferencesHelperProvider != null;
        this.mPreferencesHelperProvider = mPreferencesHelperProvider;
        assert mDownloadCacheProvider != null;
        this.mDownloadCacheProvider = mDownloadCacheProvider;
    }

    public static MembersInjector<PrefLocalSettingFragment> create(Provider<PreferencesHelper> mPreferencesHelperProvider,
                                                                   Provider<DownloadCache> mDownloadCacheProvider) {
        return new PrefLocalSettingFragment_MembersInjector(mPreferencesHelperProvider, mDownloadCacheProvider);
    }

    @Override
    public void injectMembers(PrefLocalSettingFragment instance) {
        // Throws before either provider is consulted, so no field is half set.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mPreferencesHelper = mPreferencesHelperProvider.get();
        instance.mDownloadCache = mDownloadCacheProvider.get();
    }

    /**
     * Writes the value with no null check. A null helper is stored as is, and the fragment's
     * change listeners and notification summary would then throw NullPointerException.
     */
    public static void injectMPreferencesHelper(PrefLocalSettingFragment instance, PreferencesHelper mPreferencesHelper) {
        instance.mPreferencesHelper = mPreferencesHelper;
    }

    /**
     * A null cache does not break the fragment, because its cache summary code does nothing while
     * mDownloadCache is null.
     */
    public static void injectMDownloadCache(PrefLocalSettingFragment instance, DownloadCache mDownloadCache) {
        instance.mDownloadCache = mDownloadCache;
    }
}
