/*
 * Creates ImagePreviewAdapter instances for Dagger from a Fragment provider and a
 * MediaDatabaseHelper provider. Each get() call asks both providers for a value and builds a new
 * adapter, so instances are not shared by this factory. create() wraps the providers in a factory,
 * while newImagePreviewAdapter() builds directly from values the caller already has.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.local.MediaDatabaseHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImagePreviewAdapter_Factory implements Factory<ImagePreviewAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider;

  public ImagePreviewAdapter_Factory(Provider<Fragment> fragmentProvider,
      Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.mediaDatabaseHelperProvider = mediaDatabaseHelperProvider;
  }

  @Override
  public ImagePreviewAdapter get() {  
    return provideInstance(fragmentProvider, mediaDatabaseHelperProvider);
  }

  public static ImagePreviewAdapter provideInstance(
      Provider<Fragment> fragmentProvider, Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    // Providers are read in constructor-argument order: the fragment first, then the database
    // helper.
    return new ImagePreviewAdapter(fragmentProvider.get(), mediaDatabaseHelperProvider.get());
  }

  public static ImagePreviewAdapter_Factory create(
      Provider<Fragment> fragmentProvider, Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {  
    return new ImagePreviewAdapter_Factory(fragmentProvider, mediaDatabaseHelperProvider);
  }

  public static ImagePreviewAdapter newImagePreviewAdapter(
      Fragment fragment, MediaDatabaseHelper mediaDatabaseHelper) {  
    return new ImagePreviewAdapter(fragment, mediaDatabaseHelper);
  }
}
