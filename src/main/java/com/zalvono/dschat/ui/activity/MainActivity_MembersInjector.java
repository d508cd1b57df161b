/*
 * Fills the four injected fields of a MainActivity from Dagger providers. The providers are kept
 * from construction, whether through the constructor or the static create factory. At each call,
 * injectMembers asks every provider for a value and passes it to the matching static setter, which
 * writes straight into the activity's field. Fields are set in this order: presenter, account
 * manager, preferences helper, job manager. If a provider throws, the fields after it stay unset.
 */
package com.zalvono.dschat.ui.activity;

import com.evernote.android.job.JobManager;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.presenter.MainPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<MainPresenter> mPresenterProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<JobManager> mJobManagerProvider;

  public MainActivity_MembersInjector(Provider<MainPresenter> mPresenterProvider, Provider<AccountManager> mAccountManagerProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<JobManager> mJobManagerProvider) {  
      this.mPresenterProvider = mPresenterProvider;
      this.mAccountManagerProvider = mAccountManagerProvider;
      this.mPreferencesHelperProvider = mPreferencesHelperProvider;
      this.mJobManagerProvider = mJobManagerProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<MainPresenter> mPresenterProvider, Provider<AccountManager> mAccountManagerProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<JobManager> mJobManagerProvider) {  
      return new MainActivity_MembersInjector(mPresenterProvider, mAccountManagerProvider, mPreferencesHelperProvider, mJobManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {  
      // Each get() is called once per injection. Whether the field receives a fresh object or a
      // shared one depends only on how that provider is scoped.
      injectMPresenter(instance, mPresenterProvider.get());
      injectMAccountManager(instance, mAccountManagerProvider.get());
      injectMPreferencesHelper(instance, mPreferencesHelperProvider.get());
      injectMJobManager(instance, mJobManagerProvider.get());
  }

  /**
   * Writes the package-visible field directly with no null check, so a null argument leaves the
   * field null.
   */
  public static void injectMPresenter(MainActivity instance, MainPresenter mPresenter) {  
      instance.mPresenter = mPresenter;
  }

  public static void injectMAccountManager(MainActivity instance, AccountManager mAccountManager) {  
      instance.mAccountManager = mAccountManager;
  }

  public static void injectMPreferencesHelper(MainActivity instance, PreferencesHelper mPreferencesHelper) {  
      instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMJobManager(MainActivity instance, JobManager mJobManager) {  
      instance.mJobManager = mJobManager;
  }
}
