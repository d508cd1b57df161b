package com.zalvono.dschat.ui.fragment;

import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.adapter.VoteEmptyOptionAdapter;
import com.zalvono.dschat.ui.presenter.CreateVotePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the four injectable fields of a CreateVoteFragment, each from its own Provider.
 */
public final class CreateVoteFragment_MembersInjector implements MembersInjector<CreateVoteFragment> {
  private final Provider<ApiManager> mApiManagerProvider;

  private final Provider<CreateVotePresenter> mPresenterProvider;

  private final Provider<PreferencesHelper> mPreferencesHelperProvider;

  private final Provider<VoteEmptyOptionAdapter> mAdapterProvider;

  public CreateVoteFragment_MembersInjector(Provider<ApiManager> mApiManagerProvider,
      Provider<CreateVotePresenter> mPresenterProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<VoteEmptyOptionAdapter> mAdapterProvider) {  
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
    // A null target fails before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every call fetches fresh from each provider, in this order. If one throws, the fields after
    // it stay unset.
    instance.mApiManager = mApiManagerProvider.get();
    instance.mPresenter = mPresenterProvider.get();
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
    instance.mAdapter = mAdapterProvider.get();
  }

  /**
   * Sets one field without a null check. A null instance throws only after get() has run.
   */
  public static void injectMApiManager(CreateVoteFragment instance, Provider<ApiManager> mApiManagerProvider) {
    instance.mApiManager = mApiManagerProvider.get();
  }

  public static void injectMPresenter(CreateVoteFragment instance, Provider<CreateVotePresenter> mPresenterProvider) {
    instance.mPresenter = mPresenterProvider.get();
  }

  public static void injectMPreferencesHelper(CreateVoteFragment instance, Provider<PreferencesHelper> mPreferencesHelperProvider) {
    instance.mPreferencesHelper = mPreferencesHelperProvider.get();
  }

  public static void injectMAdapter(CreateVoteFragment instance, Provider<VoteEmptyOptionAdapter> mAdapterProvider) {
    instance.mAdapter = mAdapterProvider.get();
  }
}
