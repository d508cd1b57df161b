/*
 * Dagger factory for UploadPresenter. get() pulls a Context and an AccountManager from their
 * providers, constructs the presenter and then applies the members injector. create() only wraps
 * the constructor. newUploadPresenter builds a presenter directly, without providers or member
 * injection. This class sits in the presenter's own package, so it can reach UploadPresenter's
 * package-private constructor.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class UploadPresenter_Factory implements Factory<UploadPresenter> {
  private final MembersInjector<UploadPresenter> uploadPresenterMembersInjector;

  private final Provider<Context> contextProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public UploadPresenter_Factory(
      MembersInjector<UploadPresenter> uploadPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a missing provider
    // fails later, when get() is called.
    assert uploadPresenterMembersInjector != null;
    this.uploadPresenterMembersInjector = uploadPresenterMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public UploadPresenter get() {
    // Both providers are queried on each call, and member injection runs after construction, so
    // each call returns a new, fully injected presenter.
    return MembersInjectors.injectMembers(
        uploadPresenterMembersInjector,
        new UploadPresenter(contextProvider.get(), accountManagerProvider.get()));
  }

  /**
   * Same result as calling the constructor with these three arguments.
   */
  public static Factory<UploadPresenter> create(
      MembersInjector<UploadPresenter> uploadPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new UploadPresenter_Factory(
        uploadPresenterMembersInjector, contextProvider, accountManagerProvider);
  }

  /**
   * Builds a presenter from ready-made dependencies and skips the members injector, so only
   * constructor-set state is present.
   */
  public static UploadPresenter newUploadPresenter(Context context, AccountManager accountManager) {
    return new UploadPresenter(context, accountManager);
  }
}
