/*
 * Sets the four injected fields of a SettingActivity from Dagger providers held since
 * construction. injectMembers calls get() on each provider and routes the value through a static
 * setter that assigns the activity's package-visible field. The order is presenter, account
 * manager, preferences helper, then job manager. These values are what SettingActivity reads in
 * onCreate, onBuildHeaders and logoutSuccess. An exception from any provider leaves the later
 * fields unset.
 */
package com.zalvono.dschat.ui.activity;

import com.evernote.android.job.JobManager;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.SettingPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingActivity_MembersInjector implements MembersInjector<SettingActivity> {
  private final Provider<SettingPresenter> mPresenterProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<JobManager> mJobManagerProvider;

  public SettingActivity_MembersInjector(Provider<SettingPresenter> mPresenterProvider, Provider<AccountManager> mAccountManagerProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<JobManager> mJobManagerProvider) {  
      this.mPresenterProvider = mPresenterProvider;
      this.mAccountManagerProvider = mAccountManagerProvider;
      this.mPreferencesHelperProvider = mPreferencesHelperProvider;
      this.mJobManagerProvider = mJobManagerProvider;
  }

  public static MembersInjector<SettingActivity> create(Provider<SettingPresenter> mPresenterProvider, Provider<AccountManager> mAccountManagerProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<JobManager> mJobManagerProvider) {  
      return new SettingActivity_MembersInjector(mPresenterProvider, mAccountManagerProvider, mPreferencesHelperProvider, mJobManagerProvider);
  }

  @Override
  public void injectMembers(SettingActivity instance) {  
      // A provider is queried once per injection. Whether the field gets a shared or a new
      // instance depends only on that provider's scope.
      injectMPresenter(instance, mPresenterProvider.get());
      injectMAccountManager(instance, mAccountManagerProvider.get());
      injectMPreferencesHelper(instance, mPreferencesHelperProvider.get());
      injectMJobManager(instance, mJobManagerProvider.get());
  }

  /**
   * Assigns without checks; a null argument results in a null field.
   */
  public static void injectMPresenter(SettingActivity instance, SettingPresenter mPresenter) {  
      instance.mPresenter = mPresenter;
  }

  public static void injectMAccountManager(SettingActivity instance, AccountManager mAccountManager) {  
      instance.mAccountManager = mAccountManager;
  }

  public static void injectMPreferencesHelper(SettingActivity instance, PreferencesHelper mPreferencesHelper) {  
      instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMJobManager(SettingActivity instance, JobManager mJobManager) {  
      instance.mJobManager = mJobManager;
  }
}
