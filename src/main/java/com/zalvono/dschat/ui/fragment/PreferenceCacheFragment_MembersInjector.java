/*
 * Supplies the single injected field of PreferenceCacheFragment, its DownloadCache. It comes
 * either from the stored provider through injectMembers or from a given value through the static
 * injectMDownloadCache.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.util.DownloadCache;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferenceCacheFragment_MembersInjector implements MembersInjector<PreferenceCacheFragment> {
    private final Provider<DownloadCache> mDownloadCacheProvider;

    public PreferenceCacheFragment_MembersInjector(Provider<DownloadCache> mDownloadCacheProvider) {
        // The assert runs only with assertions enabled. Otherwise a null provider is kept and
        // fails at the first injectMembers.
        assert mDownloadCacheProvider != null;
        this.mDownloadCacheProvider = mDownloadCacheProvider;
    }

    public static MembersInjector<PreferenceCacheFragment> create(Provider<DownloadCache> mDownloadCacheProvider) {
        return new PreferenceCacheFragment_MembersInjector(mDownloadCacheProvider);
    }

    @Override
    public void injectMembers(PreferenceCacheFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Calls get on each injection, so injecting twice may replace the cache with a different
        // object, depending on the provider's scope.
        instance.mDownloadCache = mDownloadCacheProvider.get();
    }

    public static void injectMDownloadCache(PreferenceCacheFragment instance, DownloadCache mDownloadCache) {
        instance.mDownloadCache = mDownloadCache;
    }
}
