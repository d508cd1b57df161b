/*
 * Builds ImagePreviewPresenter instances for Dagger. get() takes a MediaDatabaseHelper from its
 * provider, constructs the presenter, and then lets the members injector fill the injectable
 * members of the new instance. create wraps the constructor, and newImagePreviewPresenter builds a
 * presenter with no members injection.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.local.MediaDatabaseHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ImagePreviewPresenter_Factory implements Factory<ImagePreviewPresenter> {
  private final MembersInjector<ImagePreviewPresenter> imagePreviewPresenterMembersInjector;
  private final Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider;

  public ImagePreviewPresenter_Factory(
      MembersInjector<ImagePreviewPresenter> imagePreviewPresenterMembersInjector,
      Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null argument is stored
    // and fails later in get().
    assert imagePreviewPresenterMembersInjector != null;
    this.imagePreviewPresenterMembersInjector = imagePreviewPresenterMembersInjector;
    assert mediaDatabaseHelperProvider != null;
    this.mediaDatabaseHelperProvider = mediaDatabaseHelperProvider;
  }

  @Override
  public ImagePreviewPresenter get() {
    // Each call builds a new presenter and asks the provider again, so whether the helper instance
    // is shared depends on that provider's scope.
    return MembersInjectors.injectMembers(
        imagePreviewPresenterMembersInjector,
        new ImagePreviewPresenter(mediaDatabaseHelperProvider.get()));
  }

  public static Factory<ImagePreviewPresenter> create(
      MembersInjector<ImagePreviewPresenter> imagePreviewPresenterMembersInjector,
      Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    return new ImagePreviewPresenter_Factory(
        imagePreviewPresenterMembersInjector, mediaDatabaseHelperProvider);
  }

  public static ImagePreviewPresenter newImagePreviewPresenter(MediaDatabaseHelper mediaDatabaseHelper) {
    return new ImagePreviewPresenter(mediaDatabaseHelper);
  }
}
