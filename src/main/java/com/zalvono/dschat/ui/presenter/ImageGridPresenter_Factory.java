/*
 * Builds ImageGridPresenter instances for Dagger. Each get() takes a MediaDatabaseHelper from its
 * provider, constructs the presenter, and then applies the members injector. create() wraps the
 * injector and the provider into a factory. newImageGridPresenter constructs a presenter straight
 * from a helper.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.local.MediaDatabaseHelper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ImageGridPresenter_Factory implements Factory<ImageGridPresenter> {
  private final MembersInjector<ImageGridPresenter> imageGridPresenterMembersInjector;

  private final Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider;

  public ImageGridPresenter_Factory(MembersInjector<ImageGridPresenter> imageGridPresenterMembersInjector, Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {  
    // These null checks depend on assertions being enabled. With assertions off, a null argument
    // is kept and only surfaces when get() runs.
    assert imageGridPresenterMembersInjector != null;
    this.imageGridPresenterMembersInjector = imageGridPresenterMembersInjector;
    assert mediaDatabaseHelperProvider != null;
    this.mediaDatabaseHelperProvider = mediaDatabaseHelperProvider;
  }

  @Override
  public ImageGridPresenter get() {  
    return MembersInjectors.injectMembers(
        imageGridPresenterMembersInjector, new ImageGridPresenter(mediaDatabaseHelperProvider.get()));
  }

  public static Factory<ImageGridPresenter> create(MembersInjector<ImageGridPresenter> imageGridPresenterMembersInjector, Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {  
    return new ImageGridPresenter_Factory(imageGridPresenterMembersInjector, mediaDatabaseHelperProvider);
  }

  // Unlike get(), this method skips the members injector. It only calls the constructor with the
  // given helper, so nothing else is injected into the result.
  public static ImageGridPresenter newImageGridPresenter(MediaDatabaseHelper mediaDatabaseHelper) {
    return new ImageGridPresenter(mediaDatabaseHelper);
  }
}
