/*
 * Sets the notificationHelper field of an already constructed CommentPresenter, taking a value
 * from the provider each time injectMembers runs.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.local.NotificationHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CommentPresenter_MembersInjector implements MembersInjector<CommentPresenter> {
  private final Provider<NotificationHelper> notificationHelperProvider;

  public CommentPresenter_MembersInjector(Provider<NotificationHelper> notificationHelperProvider) {
    assert notificationHelperProvider != null;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  public static MembersInjector<CommentPresenter> create(Provider<NotificationHelper> notificationHelperProvider) {
    return new CommentPresenter_MembersInjector(notificationHelperProvider);}

  @Override
  public void injectMembers(CommentPresenter instance) {
    // A null presenter is rejected with a NullPointerException before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.notificationHelper = notificationHelperProvider.get();
    
  }

  /**
   * Writes the given helper straight into the field, with no null check on the instance.
   */
  public static void injectNotificationHelper(CommentPresenter instance, NotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }
}
