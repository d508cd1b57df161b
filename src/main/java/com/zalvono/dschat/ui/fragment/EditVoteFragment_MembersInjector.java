/*
 * Fills the four dependency fields of an EditVoteFragment (API manager, presenter, preferences
 * helper and option adapter) from providers held since construction. create wraps the constructor.
 * injectMembers calls get once on each provider per call and assigns the results directly to the
 * fragment's package-visible fields. The static helpers assign single fields from values the
 * caller supplies.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.VoteEmptyOptionAdapter;
import com.zalvono.dschat.ui.presenter.EditVotePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditVoteFragment_MembersInjector implements MembersInjector<EditVoteFragment> {
  private final Provider<ApiManager> mApiManagerProvider;

  private final Provider<EditVotePresenter> mPresenterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<VoteEmptyOptionAdapter> mAdapterProvider;

  public EditVoteFragment_MembersInjector(
      Provider<ApiManager> mApiManagerProvider,
      Provider<EditVotePresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<VoteEmptyOptionAdapter> mAdapterProvider) {  
    // These checks run only with assertions enabled, so in a normal build a null provider is
    // caught only when injectMembers calls its get.
    assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
    assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<EditVoteFragment> create(
      Provider<ApiManager> mApiManagerProvider,
      Provider<EditVotePresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<VoteEmptyOptionAdapter> mAdapterProvider) {  return new EditVoteFragment_MembersInjector(mApiManagerProvider, mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(EditVoteFragment instance) {
    // Fails fast with a descriptive message before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignment follows declaration order. An exception from a later provider, for example the
    // adapter's, leaves the first three fields already replaced and the adapter field unchanged.
    instance.mApiManager = mApiManagerProvider.get();
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
  }

  /**
   * Sets a single field to the given value, not from the provider held here.
   */
  public static void injectMApiManager(
      EditVoteFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }

  public static void injectMPresenter(
      EditVoteFragment instance, EditVotePresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(
      EditVoteFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  /**
   * A null instance here throws a NullPointerException from the field write, without the message
   * that injectMembers uses.
   */
  public static void injectMAdapter(
      EditVoteFragment instance, VoteEmptyOptionAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
