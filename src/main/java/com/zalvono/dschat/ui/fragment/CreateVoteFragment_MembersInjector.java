/*
 * Fills the four dependency fields of a CreateVoteFragment from providers given once to the
 * constructor or to create. injectMembers reads each provider once per call and assigns the result
 * directly to the fragment's non-private fields. The static inject methods set one field from a
 * caller-supplied value without touching the providers.
 */
package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.VoteEmptyOptionAdapter;
import com.zalvono.dschat.ui.presenter.CreateVotePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateVoteFragment_MembersInjector implements MembersInjector<CreateVoteFragment> {
  private final Provider<ApiManager> mApiManagerProvider;

  private final Provider<CreateVotePresenter> mPresenterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<VoteEmptyOptionAdapter> mAdapterProvider;

  public CreateVoteFragment_MembersInjector(Provider<ApiManager> mApiManagerProvider,
      Provider<CreateVotePresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<VoteEmptyOptionAdapter> mAdapterProvider) {  
      // These asserts only run with assertions enabled. Without them, a null provider goes
      // unnoticed until injectMembers calls get on it and a NullPointerException follows.
      assert mApiManagerProvider != null;
    this.mApiManagerProvider = mApiManagerProvider;  
      assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;  
      assert mPreferencesHelperProvider != null;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;  
      assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<CreateVoteFragment> create(Provider<ApiManager> mApiManagerProvider, Provider<CreateVotePresenter> mPresenterProvider, Provider<PreferencesHelper> mPreferencesHelperProvider, Provider<VoteEmptyOptionAdapter> mAdapterProvider) {  
      return new CreateVoteFragment_MembersInjector(mApiManagerProvider, mPresenterProvider, mPreferencesHelperProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(CreateVoteFragment instance) {  
    // The null check comes first so that no provider is asked for a value when there is no
    // fragment to receive it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignment follows this order, so an exception from a later provider leaves the earlier
    // fields already set on the fragment.
    instance.mApiManager = mApiManagerProvider.get();
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
  }

  /**
   * Sets one field without a null check.
   */
  public static void injectMApiManager(CreateVoteFragment instance, ApiManager mApiManager) {
    instance.mApiManager = mApiManager;
  }

  public static void injectMPresenter(CreateVoteFragment instance, CreateVotePresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesHelper(CreateVoteFragment instance, PreferencesHelper mPreferencesHelper) {
    instance.mPreferencesHelper = mPreferencesHelper;
  }

  public static void injectMAdapter(CreateVoteFragment instance, VoteEmptyOptionAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
