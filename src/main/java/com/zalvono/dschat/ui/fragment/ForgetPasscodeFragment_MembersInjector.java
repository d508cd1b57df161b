/*
 * Fills a ForgetPasscodeFragment's presenter and preferences-helper fields from two providers held
 * by this injector. The constructor, called directly or through create, stores the providers once.
 * Each injectMembers call then pulls one value from each provider and assigns it straight into the
 * fragment's fields, so those fields must be visible from this package. The static inject methods
 * set a single field from a value the caller supplies and never touch a provider.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.ForgetPasscodePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForgetPasscodeFragment_MembersInjector implements MembersInjector<ForgetPasscodeFragment> {
  private final Provider<ForgetPasscodePresenter> mPresenterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public ForgetPasscodeFragment_MembersInjector(
      Provider<ForgetPasscodePresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    // These checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later when get() is called on it.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;  
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<ForgetPasscodeFragment> create(Provider<ForgetPasscodePresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
      return new ForgetPasscodeFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(ForgetPasscodeFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called again on every injection, so whether two fragments share one presenter is
    // decided by the provider, not by this class.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  public static void injectMPresenter(ForgetPasscodeFragment instance, ForgetPasscodePresenter mPresenter) {  
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(ForgetPasscodeFragment instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
