/*
 * Fills the three dependency fields of a TabForwardFragment from Dagger providers. The
 * constructor, or the static create factory, stores one provider per field, and injectMembers
 * later asks each provider for a value and writes it straight into the fragment. The static inject
 * methods each set one field from a value the caller already holds, with no provider involved.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.ui.adapter.RecipientChipAdapter;
import com.zalvono.dschat.ui.presenter.TabForwardPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TabForwardFragment_MembersInjector implements MembersInjector<TabForwardFragment> {
  private final Provider<TabForwardPresenter> mPresenterProvider;

  private final Provider<ApiManager> mApiManagerProvider;

  private final Provider<RecipientChipAdapter> mSelectAdapterProvider;

  public TabForwardFragment_MembersInjector(
      Provider<TabForwardPresenter> mPresenterProvider,
      Provider<ApiManager> mApiManagerProvider,
      Provider<RecipientChipAdapter> mSelectAdapterProvider) {
    // These null checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and the NullPointerException appears at get() inside injectMembers.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
    assert mSelectAdapterProvider != null;
    this.mSelectAdapterProvider = mSelectAdapterProvider;
  }

  public static MembersInjector<TabForwardFragment> create(
      Provider<TabForwardPresenter> mPresenterProvider,
      Provider<ApiManager> mApiManagerProvider,
      Provider<RecipientChipAdapter> mSelectAdapterProvider) {
      return new TabForwardFragment_MembersInjector(
      mPresenterProvider, mApiManagerProvider, mSelectAdapterProvider);
  }

  @Override
  public void injectMembers(TabForwardFragment instance) {
    // A null fragment is rejected here, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every call asks each provider again, in the order presenter, API manager, adapter; if one
    // provider throws, the fields after it keep their old values.
    instance.mPresenter = mPresenterProvider.get();
    instance.mApiManager = mApiManagerProvider.get();
    instance.mSelectAdapter = mSelectAdapterProvider.get();
  }

  /**
   * Sets a single field to the given value, leaving the other fields untouched.
   */
  public static void injectMPresenter(TabForwardFragment instance, TabForwardPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMApiManager(TabForwardFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }

  public static void injectMSelectAdapter(TabForwardFragment instance, RecipientChipAdapter mSelectAdapter) {
    instance.mSelectAdapter = mSelectAdapter;
  }
}
