/*
 * Fills CreatePassphraseFragment's two injected fields from providers. The constructor, reached
 * directly or through create, keeps both providers. injectMembers draws one value from each on
 * every call and writes it into the fragment. The static inject methods set a single field
 * directly from a given value.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.CreatePasscodePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreatePassphraseFragment_MembersInjector implements MembersInjector<CreatePassphraseFragment> {
  private final Provider<CreatePasscodePresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public CreatePassphraseFragment_MembersInjector(Provider<CreatePasscodePresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails with a NullPointerException at get.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;  
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;  
  }

  public static MembersInjector<CreatePassphraseFragment> create(Provider<CreatePasscodePresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
      return new CreatePassphraseFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(CreatePassphraseFragment instance) {  
    // A null fragment is rejected before either provider is asked.
    if (instance == null) {  
      throw new NullPointerException("Cannot inject members into a null reference");  
    }
    // Each call asks the providers anew, so whether the same presenter instance comes back depends
    // on the provider.
    instance.mPresenter = mPresenterProvider.get();  
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();  
  }

  public static void injectMPresenter(CreatePassphraseFragment instance, CreatePasscodePresenter mPresenter) {  
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(CreatePassphraseFragment instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
