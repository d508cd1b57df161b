/*
 * Builds a CreatePostPresenter on demand: each get() takes a Context and an AccountManager from
 * their providers, passes them to the constructor, then runs the members injector on the new
 * object before returning it. The factory keeps no state beyond the three dependency sources that
 * create or the constructor hand it.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;

import com.zalvono.dschat.data.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CreatePostPresenter_Factory implements Factory<CreatePostPresenter> {
  private final MembersInjector<CreatePostPresenter> createPostPresenterMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<AccountManager> accountManagerProvider;

  public CreatePostPresenter_Factory(
      MembersInjector<CreatePostPresenter> createPostPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    // These null checks are Java asserts, so they run only when assertions are enabled; otherwise
    // a null argument surfaces later, when get() dereferences it.
    assert createPostPresenterMembersInjector != null;
    this.createPostPresenterMembersInjector = createPostPresenterMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public CreatePostPresenter get() {
    // Member injection runs after construction, so any injected fields or methods see a presenter
    // whose constructor has already run.
    return MembersInjectors.injectMembers(
        createPostPresenterMembersInjector,
        new CreatePostPresenter(contextProvider.get(), accountManagerProvider.get()));
  }

  public static Factory<CreatePostPresenter> create(
      MembersInjector<CreatePostPresenter> createPostPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new CreatePostPresenter_Factory(
        createPostPresenterMembersInjector, contextProvider, accountManagerProvider);
  }
}
