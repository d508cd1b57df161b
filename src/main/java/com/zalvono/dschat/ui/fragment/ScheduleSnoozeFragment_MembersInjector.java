/*
 * Sets the presenter and preferences helper fields of a ScheduleSnoozeFragment from two Providers
 * stored at construction. injectMembers pulls one value from each provider per call, presenter
 * first. The static inject methods set one field from a value the caller already has, without
 * touching any provider. Fields are written directly, so they must remain visible to this package.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.ScheduleSnoozePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScheduleSnoozeFragment_MembersInjector implements MembersInjector<ScheduleSnoozeFragment> {
  private final Provider<ScheduleSnoozePresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  /**
   * With assertions disabled, a null provider is accepted here and only fails later inside
   * injectMembers.
   */
  public ScheduleSnoozeFragment_MembersInjector(Provider<ScheduleSnoozePresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
  }

  public static MembersInjector<ScheduleSnoozeFragment> create(Provider<ScheduleSnoozePresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider) {  
      return new ScheduleSnoozeFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(ScheduleSnoozeFragment instance) {  
    // Rejects a null target before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  public static void injectMPresenter(ScheduleSnoozeFragment instance, ScheduleSnoozePresenter mPresenter) {  
    instance.mPresenter = mPresenter;
  }

  /**
   * Replaces only the preferences helper, leaving the presenter field unchanged.
   */
  public static void injectMPreferencesHelper(ScheduleSnoozeFragment instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }
}
