/*
 * Fills the three injectable fields of an EmojiPagerFragment from Dagger providers. create builds
 * an injector that holds one provider per field, and injectMembers takes a value from each
 * provider and assigns it. The static inject methods each set one field directly, with no provider
 * involved.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.EmojiPagerAdapter;
import com.zalvono.dschat.ui.presenter.EmojiPagerPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmojiPagerFragment_MembersInjector implements MembersInjector<EmojiPagerFragment> {
  private final Provider<EmojiPagerPresenter> mPresenterProvider;
  private final Provider<EmojiPagerAdapter> mPagerAdapterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public EmojiPagerFragment_MembersInjector(Provider<EmojiPagerPresenter> mPresenterProvider, Provider<EmojiPagerAdapter> mPagerAdapterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {
    // Java assertions run only when enabled, so otherwise a null provider is stored and fails
    // later at get.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPagerAdapterProvider != null;
    this.mPagerAdapterProvider = mPagerAdapterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<EmojiPagerFragment> create(Provider<EmojiPagerPresenter> mPresenterProvider, Provider<EmojiPagerAdapter> mPagerAdapterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {
    return new EmojiPagerFragment_MembersInjector(mPresenterProvider, mPagerAdapterProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(EmojiPagerFragment instance) {
    // The null check happens before any provider is called, so a null instance triggers no
    // provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called again on every injection, so whether the fragment gets a new or a shared
    // instance depends on each provider.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPagerAdapter = mPagerAdapterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  /**
   * There is no null check here, unlike injectMembers, so a null instance throws
   * NullPointerException on assignment.
   */
  public static void injectMPresenter(EmojiPagerFragment instance, EmojiPagerPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPagerAdapter(EmojiPagerFragment instance, EmojiPagerAdapter mPagerAdapter) {
    instance.mPagerAdapter = mPagerAdapter;
  }

  public static void injectMPreferencesHelper(EmojiPagerFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
