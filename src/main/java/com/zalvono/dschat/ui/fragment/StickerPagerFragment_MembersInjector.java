/*
 * Fills the presenter, pager adapter and preferences fields of a StickerPagerFragment for Dagger.
 * The constructor stores one Provider per field. injectMembers pulls a value from each provider
 * and writes it straight into the fragment's fields. The static inject methods each set one field
 * from a value the caller already holds.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.StickerPagerAdapter;
import com.zalvono.dschat.ui.presenter.StickerPagerPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StickerPagerFragment_MembersInjector implements MembersInjector<StickerPagerFragment> {
  private final Provider<StickerPagerPresenter> mPresenterProvider;
  private final Provider<StickerPagerAdapter> mPagerAdapterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public StickerPagerFragment_MembersInjector(Provider<StickerPagerPresenter> mPresenterProvider, Provider<StickerPagerAdapter> mPagerAdapterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and only fails later, when injectMembers calls get() on it.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPagerAdapterProvider != null;
    this.mPagerAdapterProvider = mPagerAdapterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  /**
   * Factory used in place of the constructor; each call returns a new injector built on the given
   * providers.
   */
  public static MembersInjector<StickerPagerFragment> create(Provider<StickerPagerPresenter> mPresenterProvider, Provider<StickerPagerAdapter> mPagerAdapterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
      return new StickerPagerFragment_MembersInjector(mPresenterProvider, mPagerAdapterProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(StickerPagerFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in declaration order; whether each get() hands back a shared or a new
    // object depends on how that provider's binding is scoped.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPagerAdapter = mPagerAdapterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  public static void injectMPresenter(StickerPagerFragment instance, StickerPagerPresenter mPresenter) {  
    instance.mPresenter = mPresenter;
  }

  public static void injectMPagerAdapter(StickerPagerFragment instance, StickerPagerAdapter mPagerAdapter) {  
    instance.mPagerAdapter = mPagerAdapter;
  }

  public static void injectMPreferencesHelper(StickerPagerFragment instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
