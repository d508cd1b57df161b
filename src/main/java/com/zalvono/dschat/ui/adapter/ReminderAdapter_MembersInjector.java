/*
 * Dagger members injector for ReminderAdapter. injectMembers asks the provider for a
 * CommonViewBinder on each call and assigns it to the adapter's mCommonViewBinder field. The
 * static injectMCommonViewBinder sets that field directly from a given binder, without using a
 * provider.
 */
package com.zalvono.dschat.ui.adapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReminderAdapter_MembersInjector implements MembersInjector<ReminderAdapter> {
  private final Provider<CommonViewBinder> mCommonViewBinderProvider;

  public ReminderAdapter_MembersInjector(Provider<CommonViewBinder> mCommonViewBinderProvider) {  
    assert mCommonViewBinderProvider != null;
    this.mCommonViewBinderProvider = mCommonViewBinderProvider;
  }

  public static MembersInjector<ReminderAdapter> create(Provider<CommonViewBinder> mCommonViewBinderProvider) {
      return new ReminderAdapter_MembersInjector(mCommonViewBinderProvider);
  }

  @Override
  public void injectMembers(ReminderAdapter instance) {
    // A null adapter throws here, before the provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether each call gets a new or shared binder depends on how the provider is bound.
    instance.mCommonViewBinder = mCommonViewBinderProvider.get();
  }

  public static void injectMCommonViewBinder(ReminderAdapter instance, CommonViewBinder mCommonViewBinder) {
    instance.mCommonViewBinder = mCommonViewBinder;
  }
}
