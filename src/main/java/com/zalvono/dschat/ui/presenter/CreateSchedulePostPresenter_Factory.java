/*
 * Builds CreateSchedulePostPresenter instances on demand for the dependency injector. Each get()
 * call pulls a Context and an AccountManager from their providers, constructs a new presenter with
 * them, and runs the members injector over it before returning it. The three collaborators are
 * fixed at construction and shared by every later get() call.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CreateSchedulePostPresenter_Factory
        implements Factory<CreateSchedulePostPresenter> {
  /**
   * Fills the presenter's injectable fields and methods after its constructor has run, for every
   * instance get() returns.
   */
  private final MembersInjector<CreateSchedulePostPresenter>
      createSchedulePostPresenterMembersInjector;

  private final Provider<Context> contextProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public CreateSchedulePostPresenter_Factory(
      MembersInjector<CreateSchedulePostPresenter> createSchedulePostPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null is stored here
    // and fails later inside get().
    assert createSchedulePostPresenterMembersInjector != null;
    this.createSchedulePostPresenterMembersInjector = createSchedulePostPresenterMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public CreateSchedulePostPresenter get() {
    // Nothing is cached: each call makes a fresh presenter and asks both providers again, so any
    // sharing comes only from the providers.
    return MembersInjectors.injectMembers(
        createSchedulePostPresenterMembersInjector,
        new CreateSchedulePostPresenter(contextProvider.get(), accountManagerProvider.get()));
  }

  /**
   * Static entry point with the same effect as the constructor, typed as the Factory interface.
   */
  public static Factory<CreateSchedulePostPresenter> create(
      MembersInjector<CreateSchedulePostPresenter> createSchedulePostPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new CreateSchedulePostPresenter_Factory(
        createSchedulePostPresenterMembersInjector, contextProvider, accountManagerProvider);
  }
}
