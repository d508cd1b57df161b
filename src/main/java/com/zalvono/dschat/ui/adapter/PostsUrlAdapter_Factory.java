/*
 * Builds PostsUrlAdapter instances from three providers. get delegates to provideInstance, which
 * constructs the adapter with the fragment and then sets the two injected fields through
 * PostsUrlAdapter_MembersInjector. Every get call creates a new adapter and asks each provider for
 * a value again. create only wraps the providers, while newPostsUrlAdapter constructs the adapter
 * without setting either injected field.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.local.DatabaseHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PostsUrlAdapter_Factory implements Factory<PostsUrlAdapter> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;
  private final Provider<DatabaseHelper> mDatabaseHelperProvider;

  public PostsUrlAdapter_Factory(Provider<Fragment> fragmentProvider, Provider<CommonViewBinder> mCommonViewBinderProvider, Provider<DatabaseHelper> mDatabaseHelperProvider) {  
    this.fragmentProvider = fragmentProvider;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
    this.mDatabaseHelperProvider = mDatabaseHelperProvider;
  }

  @Override
  public PostsUrlAdapter get() {  
    return provideInstance(fragmentProvider, mCommonViewBinderProvider, mDatabaseHelperProvider);
  }

  public static PostsUrlAdapter provideInstance(Provider<Fragment> fragmentProvider, Provider<CommonViewBinder> mCommonViewBinderProvider, Provider<DatabaseHelper> mDatabaseHelperProvider) {  
    // The constructor runs before the fields are injected, so the adapter cannot use
    // CommonViewBinder or DatabaseHelper until the next two lines have run.
    PostsUrlAdapter instance = new PostsUrlAdapter(fragmentProvider.get());
    PostsUrlAdapter_MembersInjector.injectMCommonViewBinder(instance, mCommonViewBinderProvider.get());
    PostsUrlAdapter_MembersInjector.injectMDatabaseHelper(instance, mDatabaseHelperProvider.get());
    return instance;
  }

  public static PostsUrlAdapter_Factory create(Provider<Fragment> fragmentProvider, Provider<CommonViewBinder> mCommonViewBinderProvider, Provider<DatabaseHelper> mDatabaseHelperProvider) {  
    return new PostsUrlAdapter_Factory(fragmentProvider, mCommonViewBinderProvider, mDatabaseHelperProvider);
  }

  /**
   * The adapter returned here has null CommonViewBinder and DatabaseHelper fields, and binding
   * rows or tapping a link would use them.
   */
  public static PostsUrlAdapter newPostsUrlAdapter(Fragment fragment) {  
    return new PostsUrlAdapter(fragment);
  }
}
