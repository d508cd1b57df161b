/*
 * Builds ImageGridAdapter instances for Dagger from a Fragment provider and a MediaDatabaseHelper
 * provider. get() asks both providers for a value on each call and constructs a new adapter, so
 * nothing is cached here. create() wraps the providers in a factory, and newImageGridAdapter()
 * builds an adapter directly from values the caller already has.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.local.MediaDatabaseHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageGridAdapter_Factory implements Factory<ImageGridAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider;

  public ImageGridAdapter_Factory(Provider<Fragment> fragmentProvider,
      Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.mediaDatabaseHelperProvider = mediaDatabaseHelperProvider;
  }

  @Override
  public ImageGridAdapter get() {  
    return provideInstance(fragmentProvider, mediaDatabaseHelperProvider);
  }

  public static ImageGridAdapter provideInstance(
      Provider<Fragment> fragmentProvider, Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    // Providers are queried in constructor-argument order: the fragment first, then the database
    // helper.
    return new ImageGridAdapter(fragmentProvider.get(), mediaDatabaseHelperProvider.get());
  }

  public static ImageGridAdapter_Factory create(
      Provider<Fragment> fragmentProvider, Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {  
    return new ImageGridAdapter_Factory(fragmentProvider, mediaDatabaseHelperProvider);
  }

  public static ImageGridAdapter newImageGridAdapter(
      Fragment fragment, MediaDatabaseHelper mediaDatabaseHelper) {  
    return new ImageGridAdapter(fragment, mediaDatabaseHelper);
  }
}
