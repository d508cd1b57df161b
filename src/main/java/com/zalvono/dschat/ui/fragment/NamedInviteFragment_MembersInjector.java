/*
 * Fills four fields of a NamedInviteFragment from providers kept since construction. injectMembers
 * asks each provider for one value per call and assigns them in a fixed order. The static
 * per-field setters assign a given value directly, bypassing the providers. create builds the same
 * object as the constructor.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.InviteAdapter;
import com.zalvono.dschat.ui.adapter.MembersAdapter;
import com.zalvono.dschat.ui.presenter.NamedInvitePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NamedInviteFragment_MembersInjector implements MembersInjector<NamedInviteFragment> {
  /**
   * Each provider is asked for a value on every injectMembers call, so whether separate fragments
   * share one object is up to that provider.
   */
  private final Provider<NamedInvitePresenter> mPresenterProvider;
  private final Provider<PreferencesHelper> mPreferencesHelperProvider;
  private final Provider<MembersAdapter> mAdapterProvider;
  private final Provider<InviteAdapter> mSelectedAdapterProvider;

  public NamedInviteFragment_MembersInjector(
      Provider<NamedInvitePresenter> mPresenterProvider, 
      Provider<PreferencesHelper> mPreferencesHelperProvider, 
      Provider<MembersAdapter> mAdapterProvider, 
      Provider<InviteAdapter> mSelectedAdapterProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later with NullPointerException at get() inside injectMembers.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
    assert mSelectedAdapterProvider != null;
    this.mSelectedAdapterProvider = mSelectedAdapterProvider;
  }

  public static MembersInjector<NamedInviteFragment> create(
      Provider<NamedInvitePresenter> mPresenterProvider, 
      Provider<PreferencesHelper> mPreferencesHelperProvider, 
      Provider<MembersAdapter> mAdapterProvider, 
      Provider<InviteAdapter> mSelectedAdapterProvider) {  
      return new NamedInviteFragment_MembersInjector(
          mPresenterProvider, 
          mPreferencesHelperProvider, 
          mAdapterProvider, 
          mSelectedAdapterProvider);
  }

  @Override
  public void injectMembers(NamedInviteFragment instance) {
    // Rejecting null here gives a clear message instead of a bare NullPointerException at the
    // first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If a provider's get() throws, fields assigned before it keep their new values and later
    // fields stay unchanged.
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
    instance.mSelectedAdapter = mSelectedAdapterProvider.get();
  }

  /**
   * Sets just this one field to the given value and leaves the other fields unchanged.
   */
  public static void injectMPresenter(NamedInviteFragment instance, NamedInvitePresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  /**
   * Like the other setters, there is no null check: a null instance throws NullPointerException,
   * and a null value is stored as is.
   */
  public static void injectMPreferencesHelper(NamedInviteFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(NamedInviteFragment instance, MembersAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }

  public static void injectMSelectedAdapter(NamedInviteFragment instance, InviteAdapter mSelectedAdapter) {
    instance.mSelectedAdapter = mSelectedAdapter;
  }
}
