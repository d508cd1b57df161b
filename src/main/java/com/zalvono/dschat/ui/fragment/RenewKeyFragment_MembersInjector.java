/*
 * Sets the presenter and preferences helper fields of a RenewKeyFragment from two stored
 * Providers. Callers build the injector once and then call injectMembers per fragment, or use a
 * static setter to assign a single field.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.RenewKeyPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RenewKeyFragment_MembersInjector implements MembersInjector<RenewKeyFragment> {
  private final Provider<RenewKeyPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  /**
   * These checks are asserts, so with assertions disabled a null provider is caught only when
   * injectMembers calls get on it.
   */
  public RenewKeyFragment_MembersInjector(Provider<RenewKeyPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<RenewKeyFragment> create(Provider<RenewKeyPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
      return new RenewKeyFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(RenewKeyFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call fetches fresh values from the providers, presenter before preferences helper. If
    // the second get throws, the presenter is already set.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  /**
   * A null instance here throws NullPointerException at the assignment, not the explicit message
   * from injectMembers.
   */
  public static void injectMPresenter(RenewKeyFragment instance, RenewKeyPresenter mPresenter) {  
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(RenewKeyFragment instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
