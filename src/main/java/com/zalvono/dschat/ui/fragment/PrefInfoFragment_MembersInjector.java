/*
 * Fills the five injectable fields of a PrefInfoFragment from Dagger providers. The constructor,
 * or the static create factory, stores one provider per field. injectMembers then calls each
 * provider's get in a fixed order and writes the result straight into the fragment's
 * package-visible fields. The static inject methods set a single field from a ready value without
 * any provider, so a caller can wire or replace one dependency by hand.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.PrefInfoPresenter;
import com.zalvono.dschat.util.DownloadCache;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PrefInfoFragment_MembersInjector implements MembersInjector<PrefInfoFragment> {
    private final Provider<PrefInfoPresenter> mPresenterProvider;
    private final Provider<PreferencesHelper> mPreferencesHelperProvider;
    private final Provider<ApiManager> mApiManagerProvider;
    private final Provider<AccountManager> mAccountManagerProvider;
    private final Provider<DownloadCache> mDownloadCacheProvider;

    public PrefInfoFragment_MembersInjector(Provider<PrefInfoPresenter> mPresenterProvider,
                                            Provider<PreferencesHelper> mPreferencesHelperProvider,
                                            Provider<ApiManager> mApiManagerProvider,
                                            Provider<AccountManager> mAccountManagerProvider,
                                            Provider<DownloadCache> mDownloadCacheProvider) {
        // These asserts only run when the JVM has assertions enabled. Otherwise a null provider is
        // stored, and it fails later with a NullPointerException inside injectMembers.
        assert mPresenterProvider != null;
        this.mPresenterProvider = mPresenterProvider;
        assert mPreferencesHelperProvider != null;
        this.mPreferencesHelperProvider = mPreferencesHelperProvider;
        assert mApiManagerProvider != null;
        this.mApiManagerProvider = mApiManagerProvider;
        assert mAccountManagerProvider != null;
        this.mAccountManagerProvider = mAccountManagerProvider;
        assert mDownloadCacheProvider != null;
        this.mDownloadCacheProvider = mDownloadCacheProvider;
    }

    /**
     * Builds the same object as the constructor but returns it as the MembersInjector interface,
     * so callers depend only on that interface.
     */
    public static MembersInjector<PrefInfoFragment> create(Provider<PrefInfoPresenter> mPresenterProvider,
                                                           Provider<PreferencesHelper> mPreferencesHelperProvider,
                                                           Provider<ApiManager> mApiManagerProvider,
                                                           Provider<AccountManager> mAccountManagerProvider,
                                                           Provider<DownloadCache> mDownloadCacheProvider) {
        return new PrefInfoFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mApiManagerProvider, mAccountManagerProvider, mDownloadCacheProvider);
    }

    @Override
    public void injectMembers(PrefInfoFragment instance) {
        // A null fragment is rejected before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get is called anew on every injectMembers call. Whether the same object comes back each
        // time depends on how the provider is scoped, which this class does not decide.
        instance.mPresenter = mPresenterProvider.get();
        instance.mPreferencesHelper = mPreferencesHelperProvider.get();
        instance.mApiManager = mApiManagerProvider.get();
        instance.mAccountManager = mAccountManagerProvider.get();
        instance.mDownloadCache = mDownloadCacheProvider.get();
    }

    /**
     * Sets only mPresenter and does not check instance, so a null instance throws
     * NullPointerException on the field write.
     */
    public static void injectMPresenter(PrefInfoFragment instance, PrefInfoPresenter mPresenter) {
        instance.mPresenter = mPresenter;
    }

    public static void injectMPreferencesHelper(PrefInfoFragment instance, PreferencesHelper mPreferencesHelper) {
        instance.mPreferencesHelper = mPreferencesHelper;
    }

    public static void injectMApiManager(PrefInfoFragment instance, ApiManager mApiManager) {
        instance.mApiManager = mApiManager;
    }

    public static void injectMAccountManager(PrefInfoFragment instance, AccountManager mAccountManager) {
        instance.mAccountManager = mAccountManager;
    }

    public static void injectMDownloadCache(PrefInfoFragment instance, DownloadCache mDownloadCache) {
        instance.mDownloadCache = mDownloadCache;
    }
}
