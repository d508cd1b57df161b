/*
 * Fills a LoginActivity's presenter and API manager fields from two providers supplied at
 * construction. injectMembers pulls a value from each provider in turn, while the static inject
 * methods set one field from a value the caller passes in.
 */
package com.zalvono.dschat.ui.activity;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.ui.presenter.LoginPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<LoginPresenter> mPresenterProvider;
  private final Provider<ApiManager> mApiManagerProvider;

  public LoginActivity_MembersInjector(
      Provider<LoginPresenter> mPresenterProvider,
      Provider<ApiManager> mApiManagerProvider) {  assert mPresenterProvider != null;
    // The asserts check for null providers only when the JVM runs with assertions enabled.
    this.mPresenterProvider = mPresenterProvider;  assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<LoginPresenter> mPresenterProvider,
      Provider<ApiManager> mApiManagerProvider) {  return new LoginActivity_MembersInjector(mPresenterProvider, mApiManagerProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // A null activity is rejected before any provider is asked for a value.
    if (instance == null) {      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether activities share one presenter depends on how
    // the provider is scoped.
    instance.mPresenter = mPresenterProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  /**
   * Sets the field from the argument, with no provider and no null check on the activity.
   */
  public static void injectMPresenter(LoginActivity instance, LoginPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMApiManager(LoginActivity instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }
}
