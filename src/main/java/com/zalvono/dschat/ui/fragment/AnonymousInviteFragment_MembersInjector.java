/*
 * Fills the dependency fields of an AnonymousInviteFragment from four providers kept by the
 * constructor or by the create factory that forwards to it. injectMembers asks each provider once
 * per call and assigns the results straight to the fragment's fields; the static inject methods
 * instead set one field from a caller-supplied value.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.AnonymousAdapter;
import com.zalvono.dschat.ui.adapter.InviteAdapter;
import com.zalvono.dschat.ui.presenter.AnonymousInvitePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AnonymousInviteFragment_MembersInjector
    implements MembersInjector<AnonymousInviteFragment> {
  private final Provider<AnonymousInvitePresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<AnonymousAdapter> mAdapterProvider;
  private final Provider<InviteAdapter> mSelectedAdapterProvider;

  public AnonymousInviteFragment_MembersInjector(Provider<AnonymousInvitePresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<AnonymousAdapter> mAdapterProvider, Provider<InviteAdapter> mSelectedAdapterProvider) {  
    // Checked only when assertions are enabled; without them a null provider is kept and fails
    // later with a NullPointerException inside injectMembers.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
    assert mSelectedAdapterProvider != null;
    this.mSelectedAdapterProvider = mSelectedAdapterProvider;
  }

  public static MembersInjector<AnonymousInviteFragment> create(Provider<AnonymousInvitePresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<AnonymousAdapter> mAdapterProvider, Provider<InviteAdapter> mSelectedAdapterProvider) {  
      return new AnonymousInviteFragment_MembersInjector(mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider, mSelectedAdapterProvider);
  }

  @Override
  public void injectMembers(AnonymousInviteFragment instance) {  
    // Rejects a null fragment up front with an explicit message before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    // Each adapter field has its own provider here, and each injectMembers call asks it afresh.
    instance.mAdapter = mAdapterProvider.get();
    instance.mSelectedAdapter = mSelectedAdapterProvider.get();
  }

  /**
   * Sets just this field, with no provider call and no null check on the fragment.
   */
  public static void injectMPresenter(AnonymousInviteFragment instance, AnonymousInvitePresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(AnonymousInviteFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(AnonymousInviteFragment instance, AnonymousAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }

  public static void injectMSelectedAdapter(AnonymousInviteFragment instance, InviteAdapter mSelectedAdapter) {
    instance.mSelectedAdapter = mSelectedAdapter;
  }
}
