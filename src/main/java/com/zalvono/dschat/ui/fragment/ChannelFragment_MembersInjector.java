/*
 * Fills the dependency fields of a ChannelFragment from eight javax.inject providers. The
 * constructor, or the static create factory, keeps one provider per field. injectMembers then
 * takes a value from each provider and hands it to the matching static setter, which writes
 * straight into the fragment's field. Because the setters assign the fields directly, those fields
 * in ChannelFragment must stay non-private and in this same package.
 */
package com.zalvono.dschat.ui.fragment;

import com.evernote.android.job.JobManager;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.adapter.ChannelAdapter;
import com.zalvono.dschat.ui.adapter.CommonViewBinder;
import com.zalvono.dschat.ui.presenter.ChannelPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelFragment_MembersInjector
        implements MembersInjector<ChannelFragment> {

    /**
     * Providers are stored instead of values, so nothing is fetched until injectMembers runs, and
     * each call of injectMembers asks every provider again.
     */
    private final Provider<AccountManager> mAccountManagerProvider;
    private final Provider<ChannelPresenter> mPresenterProvider;
    private final Provider<PreferencesHelper> mPreferencesHelperProvider;
    private final Provider<ChannelAdapter> mAdapterProvider;
    private final Provider<AutocompleteAdapter> mAutocompleteAdapterProvider;
    private final Provider<ApiManager> mApiManagerProvider;
    private final Provider<CommonViewBinder> commonViewBinderProvider;
    private final Provider<JobManager> mJobManagerProvider;

    public ChannelFragment_MembersInjector(
            Provider<AccountManager> mAccountManagerProvider,
            Provider<ChannelPresenter> mPresenterProvider,
            Provider<PreferencesHelper> mPreferencesHelperProvider,
            Provider<ChannelAdapter> mAdapterProvider,
            Provider<AutocompleteAdapter> mAutocompleteAdapterProvider,
            Provider<ApiManager> mApiManagerProvider,
            Provider<CommonViewBinder> commonViewBinderProvider,
            Provider<JobManager> mJobManagerProvider) {

        this.mAccountManagerProvider = mAccountManagerProvider;

        this.mPresenterProvider = mPresenterProvider;

        this.mPreferencesHelperProvider = mPreferencesHelperProvider;

        this.mAdapterProvider = mAdapterProvider;

        this.mAutocompleteAdapterProvider = mAutocompleteAdapterProvider;

        this.mApiManagerProvider = mApiManagerProvider;

        this.commonViewBinderProvider = commonViewBinderProvider;

        this.mJobManagerProvider = mJobManagerProvider;
    }

    /**
     * Builds a new injector over the eight providers, exactly as the constructor does; nothing is
     * cached, so two calls give two separate injectors that share the same providers.
     */
    public static MembersInjector<ChannelFragment> create(
            Provider<AccountManager> mAccountManagerProvider,
            Provider<ChannelPresenter> mPresenterProvider,
            Provider<PreferencesHelper> mPreferencesHelperProvider,
            Provider<ChannelAdapter> mAdapterProvider,
            Provider<AutocompleteAdapter> mAutocompleteAdapterProvider,
            Provider<ApiManager> mApiManagerProvider,
            Provider<CommonViewBinder> commonViewBinderProvider,
            Provider<JobManager> mJobManagerProvider) {
        return new ChannelFragment_MembersInjector(
                mAccountManagerProvider,
                mPresenterProvider,
                mPreferencesHelperProvider,
                mAdapterProvider,
                mAutocompleteAdapterProvider,
                mApiManagerProvider,
                commonViewBinderProvider,
                mJobManagerProvider);
    }

    /**
     * Calls get() on each provider once, in the fixed order below, and assigns the result. Whether
     * the fragment gets a fresh object or a shared one depends on how each provider is bound. No
     * value is checked for null, so a provider that returns null leaves that field null. If a
     * get() throws, the fields before it are already set and the ones after it stay unassigned.
     */
    @Override
    public void injectMembers(ChannelFragment instance) {
        injectMAccountManager(instance, mAccountManagerProvider.get());
        injectMPresenter(instance, mPresenterProvider.get());
        injectMPreferencesHelper(instance, mPreferencesHelperProvider.get());
        injectMAdapter(instance, mAdapterProvider.get());
        injectMAutocompleteAdapter(instance, mAutocompleteAdapterProvider.get());
        injectMApiManager(instance, mApiManagerProvider.get());
        injectCommonViewBinder(instance, commonViewBinderProvider.get());
        injectMJobManager(instance, mJobManagerProvider.get());
    }

    /**
     * Each static setter below is one plain field write with no checks. A caller can use one to
     * set a single dependency without running the full injectMembers sequence.
     */
    public static void injectMAccountManager(
            ChannelFragment instance, AccountManager mAccountManager) {
        instance.mAccountManager = mAccountManager;
    }

    public static void injectMPresenter(ChannelFragment instance, ChannelPresenter mPresenter) {
        instance.mPresenter = mPresenter;
    }

    public static void injectMPreferencesHelper(
            ChannelFragment instance, PreferencesHelper mPreferencesHelper) {
        instance.mPreferencesHelper = mPreferencesHelper;
    }

    public static void injectMAdapter(ChannelFragment instance, ChannelAdapter mAdapter) {
        instance.mAdapter = mAdapter;
    }

    public static void injectMAutocompleteAdapter(
            ChannelFragment instance,
            AutocompleteAdapter mAutocompleteAdapter) {
        instance.mAutocompleteAdapter = mAutocompleteAdapter;
    }

    public static void injectMApiManager(ChannelFragment instance, ApiManager mApiManager) {
        instance.mApiManager = mApiManager;
    }

    public static void injectCommonViewBinder(
            ChannelFragment instance, CommonViewBinder commonViewBinder) {
        instance.commonViewBinder = commonViewBinder;
    }

    public static void injectMJobManager(ChannelFragment instance, JobManager mJobManager) {
        instance.mJobManager = mJobManager;
    }
}
