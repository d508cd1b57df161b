/*
 * Fills the four injectable fields of an InviteFragment from providers kept since construction:
 * the presenter, a members adapter, an InviteAdapter stored as mSelectedAdapter, and the
 * ApiManager. create builds the injector, and injectMembers then pulls one value from each
 * provider in field order. It assigns each value directly, which requires the fields to be visible
 * within this package. The static methods each assign a single field from a value the caller
 * supplies.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.ui.adapter.InviteAdapter;
import com.zalvono.dschat.ui.adapter.MembersAdapter;
import com.zalvono.dschat.ui.presenter.InvitePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InviteFragment_MembersInjector implements MembersInjector<InviteFragment> {
  private final Provider<InvitePresenter> mPresenterProvider;

  private final Provider<MembersAdapter> mAdapterProvider;

  private final Provider<InviteAdapter> mSelectedAdapterProvider;

  private final Provider<ApiManager> mApiManagerProvider;

  public InviteFragment_MembersInjector(
      Provider<InvitePresenter> mPresenterProvider,
      Provider<MembersAdapter> mAdapterProvider,
      Provider<InviteAdapter> mSelectedAdapterProvider,
      Provider<ApiManager> mApiManagerProvider) {  
    // Each assert fires only when assertions are enabled. In normal runs a null provider surfaces
    // as a NullPointerException on the first injectMembers call.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
    assert mSelectedAdapterProvider != null;
    this.mSelectedAdapterProvider = mSelectedAdapterProvider;
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
  }

  public static MembersInjector<InviteFragment> create(
      Provider<InvitePresenter> mPresenterProvider,
      Provider<MembersAdapter> mAdapterProvider,
      Provider<InviteAdapter> mSelectedAdapterProvider,
      Provider<ApiManager> mApiManagerProvider) {  
      return new InviteFragment_MembersInjector(mPresenterProvider, mAdapterProvider, mSelectedAdapterProvider, mApiManagerProvider);
  }

  @Override
  public void injectMembers(InviteFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Providers are called in this order. If one throws, the fields set before it stay assigned
    // and the later ones keep their previous values.
    instance.mPresenter = mPresenterProvider.get();
    instance.mAdapter = mAdapterProvider.get();
    instance.mSelectedAdapter = mSelectedAdapterProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
  }

  public static void injectMPresenter(InviteFragment instance, InvitePresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(InviteFragment instance, MembersAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }

  /**
   * Sets only the InviteAdapter field and leaves the MembersAdapter in mAdapter untouched.
   */
  public static void injectMSelectedAdapter(InviteFragment instance, InviteAdapter mSelectedAdapter) {
    instance.mSelectedAdapter = mSelectedAdapter;
  }

  public static void injectMApiManager(InviteFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }
}
