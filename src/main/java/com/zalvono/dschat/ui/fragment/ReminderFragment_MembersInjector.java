/*
 * Fills the four dependency fields of a ReminderFragment from Provider objects given at
 * construction. A caller builds the injector once, through create or the constructor, and then
 * calls injectMembers on each fragment. Each such call asks every provider for a value, so whether
 * fragments share an object depends on what each Provider's get returns. The static inject methods
 * set one field directly, without an injector instance.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.ReminderAdapter;
import com.zalvono.dschat.ui.presenter.ReminderPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReminderFragment_MembersInjector implements MembersInjector<ReminderFragment> {
  private final Provider<ReminderPresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<ReminderAdapter> mAdapterProvider;
  private final Provider<AccountManager> mAccountManagerProvider;

  /**
   * The null checks are asserts, which run only when the JVM has assertions enabled. Without them,
   * a null provider is stored and fails later with a NullPointerException when injectMembers calls
   * get on it.
   */
  public ReminderFragment_MembersInjector(Provider<ReminderPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<ReminderAdapter> mAdapterProvider, Provider<AccountManager> mAccountManagerProvider) {  
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  /**
   * Forwards to the constructor unchanged.
   */
  public static MembersInjector<ReminderFragment> create(Provider<ReminderPresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<ReminderAdapter> mAdapterProvider, Provider<AccountManager> mAccountManagerProvider) {  
      return new ReminderFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider, mAccountManagerProvider);
  }

  @Override
  public void injectMembers(ReminderFragment instance) {  
    // Rejects a null fragment before any provider is asked for a value, so no get call is wasted
    // on a call that cannot succeed.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written in order, presenter first. If one provider's get throws, the fields
    // before it are already set and the later ones keep their old values.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
  }

  /**
   * These static setters set a single field to the given value without touching the others. They
   * skip the null check that injectMembers does.
   */
  public static void injectMPresenter(ReminderFragment instance, ReminderPresenter mPresenter) {  
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(ReminderFragment instance, PreferencesHelper mPreferencesHelper) {  
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(ReminderFragment instance, ReminderAdapter mAdapter) {  
    instance.mAdapter = mAdapter;
  }

  public static void injectMAccountManager(ReminderFragment instance, AccountManager mAccountManager) {  
    instance.mAccountManager = mAccountManager;
  }
}
