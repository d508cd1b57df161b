/*
 * Supplies an EmojiFragment with its presenter, preferences helper and emoji adapter. Providers
 * are captured once by the constructor or create. Each injectMembers call pulls a value from every
 * provider and writes it into the matching field. The static helpers let a caller set one field
 * without going through a provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.EmojiAdapter;
import com.zalvono.dschat.ui.presenter.EmojiPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmojiFragment_MembersInjector implements MembersInjector<EmojiFragment> {
  private final Provider<EmojiPresenter> mPresenterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<EmojiAdapter> mAdapterProvider;

  public EmojiFragment_MembersInjector(
      Provider<EmojiPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<EmojiAdapter> mAdapterProvider) {  
    // Enforced only when assertions are enabled; without them, a null provider is kept and fails
    // on the first injection.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<EmojiFragment> create(
      Provider<EmojiPresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<EmojiAdapter> mAdapterProvider) {  return new EmojiFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(EmojiFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in the order presenter, preferences helper, adapter; if a get throws midway,
    // the fields before it are already overwritten.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
  }

  /**
   * Sets only the presenter to the value passed in.
   */
  public static void injectMPresenter(
      EmojiFragment instance, EmojiPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(
      EmojiFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  /**
   * Overwrites whatever injectMembers or an earlier call put in mAdapter; calling injectMembers
   * afterwards replaces it again with the provider's value.
   */
  public static void injectMAdapter(
      EmojiFragment instance, EmojiAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
