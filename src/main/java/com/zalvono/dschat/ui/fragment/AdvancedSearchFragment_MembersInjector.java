/*
 * Fills the dependency fields of an AdvancedSearchFragment from four providers. The constructor,
 * or the create factory that forwards to it, keeps the providers. injectMembers asks each one for
 * a value and writes it straight into the fragment's fields, while the static inject methods set
 * one field from a value the caller already has.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.RecipientAdapter;
import com.zalvono.dschat.ui.presenter.AdvancedSearchPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdvancedSearchFragment_MembersInjector
    implements MembersInjector<AdvancedSearchFragment> {
  /**
   * Held for the injector's lifetime; every injectMembers call asks them again rather than caching
   * a value here.
   */
  private final Provider<AdvancedSearchPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<RecipientAdapter> mRecipientAdapterProvider;
  private final Provider<ApiManager> mApiManagerProvider;

  public AdvancedSearchFragment_MembersInjector(Provider<AdvancedSearchPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<RecipientAdapter> mRecipientAdapterProvider, Provider<ApiManager> mApiManagerProvider) {  
    // These checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and shows up later as a NullPointerException when injectMembers calls get() on it.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mRecipientAdapterProvider != null;
    this.mRecipientAdapterProvider = mRecipientAdapterProvider;
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  public static MembersInjector<AdvancedSearchFragment> create(Provider<AdvancedSearchPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<RecipientAdapter> mRecipientAdapterProvider, Provider<ApiManager> mApiManagerProvider) {  
      return new AdvancedSearchFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mRecipientAdapterProvider, mApiManagerProvider);
  }

  @Override
  public void injectMembers(AdvancedSearchFragment instance) {  
    // Failing fast here gives a clear message instead of a NullPointerException from the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    // The same adapter provider is called three times, once per field, so whether the channel,
    // user and mention lists share one RecipientAdapter depends on how that provider is bound.
    instance.mChannelAdapter = mRecipientAdapterProvider.get();
    instance.mUserAdapter = mRecipientAdapterProvider.get();
    instance.mMentionAdapter = mRecipientAdapterProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  /**
   * Unlike injectMembers, this has no null check, so a null instance throws from the field write.
   */
  public static void injectMPresenter(AdvancedSearchFragment instance, AdvancedSearchPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(AdvancedSearchFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMChannelAdapter(AdvancedSearchFragment instance, RecipientAdapter mChannelAdapter) {
    instance.mChannelAdapter = mChannelAdapter;
  }

  public static void injectMUserAdapter(AdvancedSearchFragment instance, RecipientAdapter mUserAdapter) {
    instance.mUserAdapter = mUserAdapter;
  }

  public static void injectMMentionAdapter(AdvancedSearchFragment instance, RecipientAdapter mMentionAdapter) {
    instance.mMentionAdapter = mMentionAdapter;
  }

  public static void injectMApiManager(AdvancedSearchFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }
}
