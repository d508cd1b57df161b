/*
 * Sets the presenter, preferences helper and adapter fields of a SchedulePostFragment from three
 * Providers stored at construction. injectMembers calls each provider's get once per call, in
 * field order. Unless a provider is scoped, each call may hand over fresh objects. The static
 * inject methods each set one field from a value the caller already holds. The fields are assigned
 * directly, so they must stay visible to this package.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.SchedulePostAdapter;
import com.zalvono.dschat.ui.presenter.SchedulePostPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SchedulePostFragment_MembersInjector implements MembersInjector<SchedulePostFragment> {
  private final Provider<SchedulePostPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<SchedulePostAdapter> mAdapterProvider;

  /**
   * The asserts only run when Java assertions are enabled; otherwise a null provider is stored and
   * only fails, with a NullPointerException, when injectMembers calls it.
   */
  public SchedulePostFragment_MembersInjector(Provider<SchedulePostPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<SchedulePostAdapter> mAdapterProvider) {  
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<SchedulePostFragment> create(Provider<SchedulePostPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<SchedulePostAdapter> mAdapterProvider) {  
      return new SchedulePostFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(SchedulePostFragment instance) {  
    // Checking before any get call means a null target never triggers provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
  }

  /**
   * Bypasses the provider entirely; whatever value is passed, null included, is stored as is.
   */
  public static void injectMPresenter(SchedulePostFragment instance, SchedulePostPresenter mPresenter) {  
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(SchedulePostFragment instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(SchedulePostFragment instance, SchedulePostAdapter mAdapter) {  
    instance.mAdapter = mAdapter;
  }
}
