/*
 * Fills PassphraseFragment's presenter, preferences helper and API manager from the providers
 * handed to create or the constructor. injectMembers rejects a null fragment and then asks each
 * provider once, in field order. The static injectM methods each set one field from a value the
 * caller already holds.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.PasscodePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PassphraseFragment_MembersInjector implements MembersInjector<PassphraseFragment> {
  private final Provider<PasscodePresenter> mPresenterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<ApiManager> mApiManagerProvider;

  public PassphraseFragment_MembersInjector(Provider<PasscodePresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<ApiManager> mApiManagerProvider) {  
    // These asserts check only when assertions are enabled at runtime, so without them a null
    // provider is stored and fails only when injectMembers calls get on it.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  public static MembersInjector<PassphraseFragment> create(Provider<PasscodePresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<ApiManager> mApiManagerProvider) {  
      return new PassphraseFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mApiManagerProvider);
  }

  @Override
  public void injectMembers(PassphraseFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If one provider's get throws, the fields assigned before it keep their new values and the
    // later ones keep their old ones.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  /**
   * No explicit null check here, so a null instance throws NullPointerException on the field
   * write, and a null value is stored as given.
   */
  public static void injectMPresenter(PassphraseFragment instance, PasscodePresenter mPresenter) {  
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(PassphraseFragment instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMApiManager(PassphraseFragment instance, ApiManager mApiManager) {  
    instance.mApiManager = mApiManager;
  }
}
