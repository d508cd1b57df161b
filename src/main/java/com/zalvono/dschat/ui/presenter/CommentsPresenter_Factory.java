/*
 * Supplies CommentsPresenter instances to Dagger: get() pulls an AccountManager and a
 * PreferencesHelper from their providers, passes them to the constructor, then runs the members
 * injector on the new object before returning it. Each get() call builds a fresh presenter and
 * asks both providers again, so whether dependencies are shared depends on the providers handed
 * in.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CommentsPresenter_Factory implements Factory<CommentsPresenter> {
  private final MembersInjector<CommentsPresenter> commentsPresenterMembersInjector;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<PreferencesHelper> preferencesHelperProvider;
  
  public CommentsPresenter_Factory(
      MembersInjector<CommentsPresenter> commentsPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    // These null checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later inside get().
    assert commentsPresenterMembersInjector != null;
    this.commentsPresenterMembersInjector = commentsPresenterMembersInjector;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
    assert preferencesHelperProvider != null;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public CommentsPresenter get() {  
    // Constructor injection comes first and member injection second, so injected fields are not
    // yet set while the constructor runs.
    return MembersInjectors.injectMembers(commentsPresenterMembersInjector, new CommentsPresenter(accountManagerProvider.get(), preferencesHelperProvider.get()));
  }

  public static Factory<CommentsPresenter> create(
      MembersInjector<CommentsPresenter> commentsPresenterMembersInjector,
      Provider<AccountManager> accountManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    return new CommentsPresenter_Factory(commentsPresenterMembersInjector, accountManagerProvider, preferencesHelperProvider);
  }

  /**
   * Skips the members injector, so a presenter made here has only its two constructor arguments
   * set.
   */
  public static CommentsPresenter newCommentsPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
    return new CommentsPresenter(accountManager, preferencesHelper);
  }
}
