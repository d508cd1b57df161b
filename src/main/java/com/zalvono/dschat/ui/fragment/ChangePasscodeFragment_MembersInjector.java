/*
 * Fills a ChangePasscodeFragment's presenter and preferences fields from Dagger providers. create
 * wraps the two providers, and injectMembers calls get() on each, presenter first, then assigns
 * the results. The static injectM methods set one field from a value the caller passes in.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.ChangePasscodePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangePasscodeFragment_MembersInjector implements MembersInjector<ChangePasscodeFragment> {
  private final Provider<ChangePasscodePresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public ChangePasscodeFragment_MembersInjector(Provider<ChangePasscodePresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    // Checked only with assertions enabled; otherwise a null provider surfaces as a
    // NullPointerException inside injectMembers.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<ChangePasscodeFragment> create(Provider<ChangePasscodePresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
      return new ChangePasscodeFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(ChangePasscodeFragment instance) {  
    // Fails fast with a named cause before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  /**
   * No null checks here: a null instance throws NullPointerException on assignment, and a null
   * presenter is stored unchanged.
   */
  public static void injectMPresenter(ChangePasscodeFragment instance, ChangePasscodePresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(ChangePasscodeFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
