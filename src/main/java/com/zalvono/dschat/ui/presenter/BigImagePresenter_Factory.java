/*
 * Builds BigImagePresenter instances for Dagger. get() takes a MediaDatabaseHelper from its
 * provider, passes it to the constructor, then lets the members injector fill the injected fields
 * before returning the presenter. create() pairs the injector with the provider, and
 * newBigImagePresenter constructs directly without member injection.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.local.MediaDatabaseHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class BigImagePresenter_Factory implements Factory<BigImagePresenter> {
  private final MembersInjector<BigImagePresenter> bigImagePresenterMembersInjector;
  private final Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider;

  public BigImagePresenter_Factory(
      MembersInjector<BigImagePresenter> bigImagePresenterMembersInjector,
      Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    // Enforced only when JVM assertions are on; otherwise a null argument surfaces only when get()
    // is called.
    assert bigImagePresenterMembersInjector != null;
    this.bigImagePresenterMembersInjector = bigImagePresenterMembersInjector;
    assert mediaDatabaseHelperProvider != null;
    this.mediaDatabaseHelperProvider = mediaDatabaseHelperProvider;
  }

  @Override
  public BigImagePresenter get() {
    // The provider is queried on every get() call, so each presenter receives whatever instance
    // the provider returns at that moment.
    return MembersInjectors.injectMembers(
        bigImagePresenterMembersInjector, new BigImagePresenter(mediaDatabaseHelperProvider.get()));
  }

  public static Factory<BigImagePresenter> create(
      MembersInjector<BigImagePresenter> bigImagePresenterMembersInjector,
      Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    return new BigImagePresenter_Factory(bigImagePresenterMembersInjector, mediaDatabaseHelperProvider);
  }

  /**
   * Skips the members injector, leaving any injected fields of the presenter unset.
   */
  public static BigImagePresenter newBigImagePresenter(MediaDatabaseHelper mediaDatabaseHelper) {
    return new BigImagePresenter(mediaDatabaseHelper);
  }
}
